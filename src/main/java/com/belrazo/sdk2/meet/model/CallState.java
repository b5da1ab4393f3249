package com.belrazo.sdk2.meet.model;

/**
 * The state of a 1:1 call. Each state has the status code its call log holds on the server; codes
 * of 200 and above are finished calls.
 */
public enum CallState {
    INITIALIZED(100), RINGING(110), CONNECTING(120), CONNECTED(130),
    CANCELED(200), DECLINED(210), NO_ANSWER(220), ENDED(230), FAILED(240);

    private final int status;

    CallState(int status) {
        this.status = status;
    }

    /** The call log status of this state. */
    public int getStatus() {
        return status;
    }

    public boolean isFinished() {
        return status >= 200;
    }

    /** The state of a call log status; an unknown status reads as INITIALIZED. */
    public static CallState fromStatus(int status) {
        for (CallState state : values()) {
            if (state.status == status) {
                return state;
            }
        }
        return INITIALIZED;
    }
}
