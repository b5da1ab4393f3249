package com.belrazo.binder.ui.meet;

/**
 * Checks on the live meet, for screens that show meets.
 */
public final class MeetHelper {
    public static boolean isInMeet() {
        return MeetManager.isMeetInProgress();
    }

    /** Whether the live meet is the one with this meet key. */
    public static boolean isSameMeet(String meetId) {
        return MeetManager.isCurrentMeet(meetId);
    }

    private MeetHelper() {
    }
}
