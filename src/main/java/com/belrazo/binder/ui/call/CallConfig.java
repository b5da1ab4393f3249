package com.belrazo.binder.ui.call;

import com.belrazo.binder.model.entity.UserBinder;

/**
 * How a 1:1 call is placed.
 */
public final class CallConfig {
    private CallConfig() {
    }

    /** The media and the conversation of a call. */
    public static final class CallParams {
        public boolean video;
        public boolean audio;
        /** Whether the org allows calls; a call that is not allowed is placed as a meet. */
        public boolean callAllowed;
        /** The conversation the call is started from. */
        public UserBinder binder;
        public boolean recording;
    }
}
