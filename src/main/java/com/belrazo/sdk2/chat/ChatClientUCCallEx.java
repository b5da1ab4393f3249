package com.belrazo.sdk2.chat;

import com.belrazo.sdk2.meet.model.Call;

import java.util.List;

/**
 * The calling part of the chat client: incoming calls and changes of calls.
 */
public interface ChatClientUCCallEx {
    interface CallEventListener {
        /** A new incoming call, ringing. */
        void onCallsReceived(List<Call> calls);

        void onCallsUpdated(List<Call> calls);
    }

    /** A listener starts listening for calls; null stops it. */
    void setCallEventListener(CallEventListener listener);
}
