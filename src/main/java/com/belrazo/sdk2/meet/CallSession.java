package com.belrazo.sdk2.meet;

import com.belrazo.meetsdk.MeetVideo;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk.meet.model.MeetSession;
import com.belrazo.sdk2.meet.model.CallState;

import java.util.List;

/**
 * A 1:1 call running in a meet, until it turns into a meet (users added) or ends.
 */
public interface CallSession {
    interface EventListener {
        void onCallStateChanged(CallState state);

        void onCallSessionEnded(CallSession session);
    }

    /** A null listener releases the session. */
    void setEventListener(EventListener listener);

    CallState getCallState();

    Meet getMeet();

    MeetSession getMeetSession();

    User getPeer();

    boolean isInCall();

    void switchToMeet();

    void mute(boolean mute, ApiCallback<Void> callback);

    void hangup(ApiCallback<String> callback);

    void sendDtmfCode(char dtmfCode);

    void startScreenSharing(ApiCallback<MeetSession> callback);

    void startWhiteboardSharing(ApiCallback<MeetSession> callback);

    void startMyVideo(MeetVideo.CaptureSource source, ApiCallback<MeetSession> callback);

    void startFileSharing(String path, ApiCallback<MeetSession> callback);

    /** Invites the users, which turns the call into a meet. */
    void addUsers(List<User> users, ApiCallback<MeetSession> callback);
}
