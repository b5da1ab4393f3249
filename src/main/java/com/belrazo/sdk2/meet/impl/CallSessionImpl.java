package com.belrazo.sdk2.meet.impl;

import android.os.Handler;
import android.os.Looper;

import com.belrazo.binder.model.BoardRequestClient;
import com.belrazo.binder.model.api.ApiBase;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.util.LocalBoardUtils;
import com.belrazo.binder.ui.meet.MeetEventBus;
import com.belrazo.core.BelrazoCore;
import com.belrazo.isdk.protocol.Request;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.impl.MeetSessionImpl;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk2.meet.AbsCallSession;
import com.belrazo.sdk2.meet.model.Call;
import com.belrazo.sdk2.meet.model.CallState;
import com.belrazo.util.Log;

import org.greenrobot.eventbus.Subscribe;

import java.util.UUID;

/**
 * A 1:1 call made through the chat client (to a user or a PBX number), kept in the call logs of
 * both sides. The peer joining the meet connects it; a caller left alone for the timeout gets no
 * answer; the meet's end ends it.
 */
public class CallSessionImpl extends AbsCallSession {
    private static final String TAG = "CallSessionImpl";
    private final Call call;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean busRegistered;

    public CallSessionImpl(Call call, MeetSessionImpl meetSession) {
        super(meetSession);
        this.call = call;
        MeetEventBus.register(this);
        busRegistered = true;
        if (call.isOutgoing() && countJoinedParticipants() < 2) {
            startCallTimer();
        }
    }

    public Call getCall() {
        return call;
    }

    @Override
    public CallState getCallState() {
        return call.getState();
    }

    @Override
    public Meet getMeet() {
        return meetSession == null ? null : meetSession.getMeet();
    }

    /** The engine stand-in carries no telephony, so the digit goes nowhere. */
    @Override
    public void sendDtmfCode(char dtmfCode) {
        Log.i(TAG, "sendDtmfCode: {}", dtmfCode);
    }

    @Subscribe
    public void onRosterEvent(MeetEventBus.RosterEvent event) {
        SessionRoster roster = event.roster;
        if (event.getType() == 1025 && !roster.isMyself()
                && roster.getInviteResponse() == SessionRoster.InviteResponse.JOINED && isInCall()) {
            changeState(CallState.CONNECTED);
        } else if (event.getType() == 1027) {
            endMeetIfAlone();
        }
    }

    @Subscribe
    public void onMeetStateEvent(MeetEventBus.MeetStateEvent event) {
        onSubscribeMeetEvent(event);
    }

    /** A call still going when the meet ends has ended, or was canceled if it never connected. */
    @Override
    public void onSessionEnded() {
        CallState state = call.getState();
        if (!state.isFinished()) {
            changeState(state == CallState.CONNECTED ? CallState.ENDED : CallState.CANCELED);
        }
        if (eventListener != null) {
            eventListener.onCallSessionEnded(this);
        }
        release();
    }

    @Override
    protected void onCallTimeout() {
        handler.post(() -> {
            if (countJoinedParticipants() < 2 && isInCall()) {
                changeState(CallState.NO_ANSWER);
                CallSessionImpl.super.hangup(null);
            }
        });
    }

    private void changeState(CallState state) {
        updateCallStatus(call, state, null);
        if (eventListener != null) {
            eventListener.onCallStateChanged(state);
        }
    }

    @Override
    protected void release() {
        super.release();
        if (busRegistered) {
            MeetEventBus.unregister(this);
            busRegistered = false;
        }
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
        BoardRequestClient.getSdk().send(req, (response, id) -> {
            if (callback == null) {
                return;
            }
            if (response.isSuccess()) {
                callback.onCompleted(null);
            } else {
                callback.onError(response.getErrorCode(), response.getErrorMessage());
            }
        });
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
                Log.w(TAG, "sendCallFeed: {}", response.getErrorMessage());
            }
        });
    }
}
