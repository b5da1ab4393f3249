package com.belrazo.sdk2.meet.impl;

import com.belrazo.binder.model.BoardRequestClient;
import com.belrazo.binder.model.api.ApiBase;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.util.LocalBoardUtils;
import com.belrazo.core.BelrazoCore;
import com.belrazo.isdk.protocol.Request;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.impl.MeetSessionImpl;
import com.belrazo.sdk2.meet.CallSession;
import com.belrazo.sdk2.meet.model.Call;
import com.belrazo.sdk2.meet.model.CallState;
import com.belrazo.util.Log;

import java.util.UUID;

/**
 * A 1:1 audio call made or answered through the chat client (ChatClientImpl), kept in the call
 * logs of both sides: an audio call session (ringing, connecting, no answer, canceled, declined,
 * ended) whose finished state is written to the call log, where the other side hears it.
 */
public class CallSessionImpl extends AudioCallSessionImpl {
    private final Call call;

    public CallSessionImpl(Call call, MeetSessionImpl meetSession) {
        super(peerOf(call), meetSession.getMeet(), meetSession);
        this.call = call;
        eventListener = logging(null);
    }

    private static User peerOf(Call call) {
        String peer = call.getPeerUserId();
        return peer == null ? null : new UserImpl(new Contact(peer, ""));
    }

    public Call getCall() {
        return call;
    }

    @Override
    public void setEventListener(EventListener listener) {
        super.setEventListener(logging(listener));
    }

    /** Passes the states on to the listener, and writes a finished one to the call log. */
    private EventListener logging(final EventListener listener) {
        return new EventListener() {
            @Override
            public void onCallStateChanged(CallState state) {
                if (state != null && state.isFinished() && !call.getState().isFinished()) {
                    updateCallStatus(call, state, null);
                }
                if (listener != null) {
                    listener.onCallStateChanged(state);
                }
            }

            @Override
            public void onCallSessionEnded(CallSession session) {
                if (listener != null) {
                    listener.onCallSessionEnded(session);
                }
            }
        };
    }

    /**
     * The 1:1 conversation with the user; without one, and with create, a new one is made with
     * the user and synced. Without one and without create the callback hears null.
     */
    public static void checkPrivateChatExisting(User user, boolean create, final ApiBase.Callback<UserBinder> callback) {
        final Contact contact = ((UserImpl) user).getUserObject();
        UserBinder binder = BelrazoCore.getInstance().getConversationManager().getPrivateConversation(contact.getUserId());
        if (binder != null || !create) {
            callback.onCompleted(binder);
            return;
        }
        LocalBoardUtils.createLocalBoard(contact, new ApiBase.Callback<String>() {
            @Override
            public void onCompleted(String boardId) {
                LocalBoardUtils.syncLocalBoard(boardId, new ApiBase.Callback<String>() {
                    @Override
                    public void onCompleted(String synced) {
                        callback.onCompleted(new UserBinder(BoardRequestClient.getSdk().getUserId(), synced));
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        callback.onError(errorCode, message);
                    }
                });
            }

            @Override
            public void onError(int errorCode, String message) {
                callback.onError(errorCode, message);
            }
        });
    }

    /** Sets the call's status in both sides' call logs. */
    public static void updateCallStatus(Call call, CallState state, ApiBase.Callback<Void> callback) {
        InteractorFactory.getInstance().makeUserCallLogsInteractor().updateStatus(call.getUserCallLog(), state.getStatus(), callback);
    }

    /** Sets the call's status and the meet it now runs in. */
    public static void updateCallStatus(Call call, CallState state, String meetId, String boardId,
                                        final ApiBase.Callback<Void> callback) {
        Request req = new Request("UPDATE_CALL_LOG");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(call.getUserCallLog().getObjectId());
        req.setItemId(call.getId());
        req.addParam("status", state.getStatus());
        req.addParam("session_key", meetId);
        req.addParam("board_id", boardId);
        BoardRequestClient.getSdk().send(req, ApiBase.reply(callback));
    }

    /** Posts the call's outcome to the conversation it was made from. */
    public static void sendCallFeed(Call call, CallState state) {
        Request req = new Request("CREATE_CALL_FEED");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(call.getId());
        req.addParam("board_id", call.getBoardId());
        req.addParam("status", state.getStatus());
        BoardRequestClient.getSdk().send(req, (response, id) -> {
            if (!response.isSuccess()) {
                Log.w("CallSessionImpl", "sendCallFeed: {}", response.getErrorMessage());
            }
        });
    }
}
