package com.belrazo.sdk.common.impl;

import android.text.TextUtils;

import com.belrazo.binder.model.BoardRequestClient;
import com.belrazo.binder.model.api.ApiBase;
import com.belrazo.binder.model.api.BinderRepositoryImpl;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.isdk.Sdk;
import com.belrazo.isdk.protocol.PasswordPolicy;
import com.belrazo.isdk.protocol.Request;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The linked user's boards (conversations and meets), found by board id or meet key.
 */
public class UserBindersInteractor {

    /** The user's entry of the board, or error 404 when the user has no such board. */
    public void queryBinder(final String boardId, final ApiBase.Callback<UserBinder> callback) {
        find(callback, (sdk, id) -> id.equals(boardId), "No such board " + boardId);
    }

    public void loadBinder(String boardId, ApiBase.Callback<UserBinder> callback) {
        queryBinder(boardId, callback);
    }

    /** The user's entry of the meet with this meet key, or error 404. */
    public void queryMeet(final String meetId, final ApiBase.Callback<UserBinder> callback) {
        find(callback, (sdk, id) -> meetId != null && meetId.equals(sdk.getStringProperty(id, "", "meet_session_key")),
                "No meet with key " + meetId);
    }

    private interface Match {
        boolean matches(Sdk sdk, String boardId);
    }

    /** Reads the user's board list from the server and answers with the first board that matches. */
    private static void find(final ApiBase.Callback<UserBinder> callback, final Match match, final String notFound) {
        final Sdk sdk = BoardRequestClient.getSdk();
        Request req = new Request("RETRIEVE_LIST");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(sdk.getUserId());
        req.addParam("property", "boards");
        sdk.send(req, (response, id) -> {
            if (!response.isSuccess()) {
                callback.onError(response.getErrorCode(), response.getErrorMessage());
                return;
            }
            for (PasswordPolicy entry : response.getContent().getList("boards")) {
                String board = entry.getString("id");
                if (match.matches(sdk, board)) {
                    callback.onCompleted(new UserBinder(sdk.getUserId(), board));
                    return;
                }
            }
            callback.onError(404, notFound);
        });
    }

    /** Joins a binder the user is invited to. */
    public void acceptBinder(UserBinder binder, ApiBase.Callback<Void> callback) {
        new BinderRepositoryImpl().acceptMeet(binder, callback);
    }

    /** Creates a group chat with the user and the picked contacts; the callback gets the chat. */
    public void createGroupChat(List<ContactInfo> members, final ApiBase.Callback<UserBinder> callback) {
        InviteesVO invitees = new InviteesVO();
        invitees.setUserIds(new ArrayList<String>());
        invitees.setEmails(new ArrayList<String>());
        for (ContactInfo c : members) {
            if (!TextUtils.isEmpty(c.getUserId())) {
                invitees.getUserIds().add(c.getUserId());
            } else if (!TextUtils.isEmpty(c.getEmail())) {
                invitees.getEmails().add(c.getEmail());
            }
        }
        new BinderRepositoryImpl().createBinder(invitees, true, callback);
    }

    /** Invites people to the binder, with the invite's access type, message and flags. */
    public void inviteMembers(UserBinder binder, InviteesVO invitees, int accessType, String message,
                              boolean notifyByEmail, boolean notifyBySms, ApiBase.Callback<Void> callback) {
        new BinderRepositoryImpl().inviteMembers(binder.getBoardId(), invitees, accessType, message, notifyByEmail,
                notifyBySms, callback);
    }
}
