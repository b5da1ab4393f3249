package com.belrazo.binder.ui.call;

import com.belrazo.binder.model.entity.UserBinder;

/**
 * What a 1:1 call is started with.
 */
public final class CallHelper {

    /** The options of a call: recording, the conversation it belongs to, and whether a meet may start. */
    public static final class Options {
        public boolean autoRecord;
        public UserBinder userBinder;
        public boolean canStartMeet;
    }

    private CallHelper() {
    }
}
