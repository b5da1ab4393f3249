package com.belrazo.binder.ui.call.session;

import com.belrazo.sdk2.meet.CallSession;

/**
 * The call this device is in (a 1:1 audio or video call), handed from the screen that started or
 * joined it to the call screen.
 */
public final class CallSessionHolder {
    private static final CallSessionHolder INSTANCE = new CallSessionHolder();

    private CallSession session;

    public static CallSessionHolder getInstance() {
        return INSTANCE;
    }

    public CallSession getSession() {
        return session;
    }

    public void setSession(CallSession session) {
        this.session = session;
    }
}
