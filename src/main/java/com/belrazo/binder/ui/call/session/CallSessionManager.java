package com.belrazo.binder.ui.call.session;

import com.belrazo.sdk2.meet.CallSession;

/**
 * Holds the app's current 1:1 call session.
 */
public final class CallSessionManager {
    private static final CallSessionManager INSTANCE = new CallSessionManager();
    private CallSession callSession;

    public static CallSessionManager getInstance() {
        return INSTANCE;
    }

    public void setCallSession(CallSession session) {
        callSession = session;
    }
}
