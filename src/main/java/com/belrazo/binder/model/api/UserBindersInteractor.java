package com.belrazo.binder.model.api;

import com.belrazo.binder.model.BoardRequestClient;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.isdk.Sdk;
import com.belrazo.isdk.protocol.Request;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

/**
 * The current user's binders as the SDK's public calls reach them: finding one by id or by its
 * meet, joining one the user is invited to, and creating a group chat.
 */
public class UserBindersInteractor {
    private static final String TAG = "UserBindersInteractor";

    private final Sdk sdk = BoardRequestClient.getSdk();

    /** The user's binder (conversation or meet) with this board id, else 404. */
    public void queryBinder(final String binderId, final ApiBase.Callback<UserBinder> callback) {
        find(callback, b -> binderId != null && binderId.equals(b.getBoardId()));
    }

    public void loadBinder(String binderId, ApiBase.Callback<UserBinder> callback) {
        queryBinder(binderId, callback);
    }

    /** The user's meet with this meet (session) key or board id, else 404. */
    public void queryMeet(final String meetId, final ApiBase.Callback<UserBinder> callback) {
        find(callback, b -> b.isMeet() && meetId != null
                && (meetId.equals(b.getMeetSessionKey()) || meetId.equals(b.getBoardId())));
    }

    private interface Match {
        boolean test(UserBinder binder);
    }

    private void find(final ApiBase.Callback<UserBinder> callback, final Match match) {
        new BinderRepositoryImpl().fetchBinders(true, new ApiBase.Callback<Collection<UserBinder>>() {
            @Override
            public void onCompleted(Collection<UserBinder> binders) {
                for (UserBinder b : binders) {
                    if (match.test(b)) {
                        callback.onCompleted(b);
                        return;
                    }
                }
                callback.onError(404, "No such binder");
            }

            @Override
            public void onError(int errorCode, String message) {
                callback.onError(errorCode, message);
            }
        });
    }

    /** Joins a binder the user is invited to. */
    public void acceptBinder(UserBinder binder, ApiBase.Callback<Void> callback) {
        new BinderRepositoryImpl().acceptMeet(binder, callback);
    }

    /** Creates a group chat with the user and the picked contacts; the callback gets the chat. */
    public void createGroupChat(List<ContactInfo> members, final ApiBase.Callback<UserBinder> callback) {
        List<String> userIds = new ArrayList<>(), emails = new ArrayList<>();
        for (ContactInfo c : members) {
            if (c.getUserId() != null && !c.getUserId().isEmpty()) {
                userIds.add(c.getUserId());
            } else if (c.getEmail() != null) {
                emails.add(c.getEmail());
            }
        }
        Request req = new Request("BOARD_CREATE");
        req.setRequestId(UUID.randomUUID().toString());
        req.put("user_ids", userIds);
        req.put("emails", emails);
        sdk.send(req, (response, id) -> {
            if (response.isSuccess()) {
                String board = response.getContent().getString("board_id");
                Log.i(TAG, "createGroupChat: {}", board);
                callback.onCompleted(new UserBinder(sdk.getUserId(), board));
            } else {
                callback.onError(response.getErrorCode(), response.getErrorMessage());
            }
        });
    }
}
