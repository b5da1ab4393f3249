/*
 * Serves the user's boards: listeners are registered both here and with the core's shared board
 * subscription, the full list is read from the timeline, and board actions go out as requests
 * carrying a board id and key/value parameters. Each reply reaches its callback through
 * ApiBase.reply, except in createBinder, which reads the new board id itself.
 */
package com.belrazo.binder.model.api;

import com.belrazo.binder.model.BoardRequestClient;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.core.BelrazoCore;
import com.belrazo.isdk.Sdk;
import com.belrazo.isdk.protocol.PasswordPolicy;
import com.belrazo.isdk.protocol.Request;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

/**
 * The user's boards: changes come from the session's shared board subscription, the full list
 * from the user's timeline.
 */
public class BinderRepositoryImpl implements BinderEvents {
    private final List<BinderEventListener> listeners = new ArrayList<>();

    @Override
    public void addListener(BinderEventListener listener) {
        // Kept here as well as in the core so release can remove every listener this repository
        // added.
        listeners.add(listener);
        BelrazoCore.getInstance().addBinderListener(listener);
    }

    @Override
    public void removeListener(BinderEventListener listener) {
        listeners.remove(listener);
        BelrazoCore.getInstance().removeBinderListener(listener);
    }

    /** The list is read from the server each time, whatever refresh says. */
    @Override
    public void fetchBinders(boolean refresh, final Callback<Collection<UserBinder>> callback) {
        final Sdk sdk = BoardRequestClient.getSdk();
        Request req = new Request("RETRIEVE_TIMELINE_V1");
        req.setRequestId(UUID.randomUUID().toString());
        // The timeline is read for the current user; each board entry's id becomes a UserBinder of
        // that user, and an answer with no boards list gives an empty collection.
        req.setOwnerId(sdk.getUserId());
        sdk.send(req, ApiBase.reply(callback, response -> {
            List<UserBinder> binders = new ArrayList<>();
            for (PasswordPolicy b : ApiBase.items(response, "boards")) {
                binders.add(new UserBinder(sdk.getUserId(), b.getString("id")));
            }
            return binders;
        }));
    }

    @Override
    public void release() {
        // Iterates a copy, since removeListener shrinks the list during the loop.
        for (BinderEventListener l : new ArrayList<>(listeners)) {
            removeListener(l);
        }
    }

    @Override
    public void acceptMeet(UserBinder binder, Callback<Void> callback) {
        send("BOARD_ACCEPT", binder, callback);
    }

    @Override
    public void declineChat(UserBinder binder, Callback<Void> callback) {
        send("BOARD_DECLINE", binder, callback);
    }

    @Override
    public void markAsRead(UserBinder binder, Callback<Void> callback) {
        // Handed to the binder's clearUnreadBadge with the same callback; no request is built
        // here.
        binder.clearUnreadBadge(callback);
    }

    @Override
    public void setStarred(UserBinder binder, boolean starred, Callback<Void> callback) {
        send("USER_UPDATE_BOARD_FAVORITE", binder, callback, "is_favorite", starred);
    }

    @Override
    public void updateNotificationLevel(UserBinder binder, int level, Callback<Void> callback) {
        send("USER_UPDATE_BOARD_NOTIFICATION_LEVEL", binder, callback, "level", level);
    }

    /**
     * Creates a chat of the user and the invitees; a group chat when group is true, else a
     * one-to-one conversation. The callback gets the user's entry of it.
     */
    public void createBinder(InviteesVO invitees, boolean group, final Callback<UserBinder> callback) {
        final Sdk sdk = BoardRequestClient.getSdk();
        Request req = new Request("BOARD_CREATE");
        req.setRequestId(UUID.randomUUID().toString());
        req.put("user_ids", invitees.getUserIds());
        req.put("emails", invitees.getEmails());
        req.put("team_ids", invitees.getTeamIds());
        req.put("is_group", group);
        // The callback is called directly, so it must not be null; on success it gets a UserBinder
        // of the current user for the answer's board_id.
        sdk.send(req, (response, id) -> {
            if (response.isSuccess()) {
                callback.onCompleted(new UserBinder(sdk.getUserId(), response.getContent().getString("board_id")));
            } else {
                callback.onError(response.getErrorCode(), response.getErrorMessage());
            }
        });
    }

    /**
     * Invites people to a board by user id, email, team or unique id, with the invite's access type,
     * message and flags.
     */
    public void inviteMembers(String boardId, InviteesVO invitees, int accessType, String message, boolean notifyByEmail,
                              boolean notifyBySms, Callback<Void> callback) {
        // Unlike the binder interactor's invite, this sends no external users and no add-directly
        // flag.
        send("BOARD_INVITE", boardId, callback, "user_ids", invitees.getUserIds(), "emails", invitees.getEmails(),
                "team_ids", invitees.getTeamIds(), "unique_ids", invitees.getUniqueIds(), "access_type", accessType,
                "message", message, "notify_by_email", notifyByEmail, "notify_by_sms", notifyBySms);
    }

    private void send(String command, UserBinder binder, final Callback<Void> callback, Object... params) {
        // Unwraps the binder to its board id and uses the board id form.
        send(command, binder.getBoardId(), callback, params);
    }

    private void send(String command, String boardId, final Callback<Void> callback, Object... params) {
        Request req = new Request(command);
        req.setRequestId(UUID.randomUUID().toString());
        req.put("board_id", boardId);
        // Reads params as key/value pairs; an odd last entry is skipped, so ("level", 2) sends
        // level=2, and keys must be Strings.
        for (int i = 0; i + 1 < params.length; i += 2) {
            req.put((String) params[i], params[i + 1]);
        }
        // A null callback makes the reply do nothing.
        BoardRequestClient.getSdk().send(req, ApiBase.reply(callback));
    }
}
