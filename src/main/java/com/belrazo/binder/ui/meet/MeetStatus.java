package com.belrazo.binder.ui.meet;

/**
 * Whether this device is in a meet; the same as {@link MeetManager#isMeetInProgress()}.
 */
public final class MeetStatus {
    public static boolean isInMeet() {
        return MeetManager.isMeetInProgress();
    }

    private MeetStatus() {
    }
}
