/*
 * Waiting-room states of a meet participant, each tied to an int code.
 */
package com.belrazo.binder.model.session;

/**
 * Where a meet participant stands in the waiting room.
 */
public enum WaitingRoomStatus {
    NONE(0), WAITING(10), ADMITTED(20), DENIED(30);

    private final int value;

    WaitingRoomStatus(int value) {
        this.value = value;
    }

    public static WaitingRoomStatus fromValue(int value) {
        for (WaitingRoomStatus s : values()) {
            if (s.value == value) {
                return s;
            }
        }
        // Any code other than 0, 10, 20 or 30 falls back to NONE.
        return NONE;
    }
}
