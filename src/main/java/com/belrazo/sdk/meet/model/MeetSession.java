package com.belrazo.sdk.meet.model;

import com.belrazo.sdk.common.ApiCallback;

import java.util.List;

/**
 * This device's session of a meet: its participants, and leaving or ending it. The callbacks of
 * the ends hear the meet key.
 */
public interface MeetSession {
    enum ReconnectState {
        RECONNECTING, RECONNECTED, RECONNECT_FAILED, RECONNECT_TIMEOUT
    }

    Meet getMeet();

    /** The meet's participants while this device is in it, else empty. */
    List<MeetParticipant> getParticipants();

    /** Ends the meet for everyone. */
    void forceEndMeet(ApiCallback<String> callback);

    /** The host ends the meet; anyone else leaves it. */
    void endOrLeaveMeet(ApiCallback<String> callback);

    void cleanup();
}
