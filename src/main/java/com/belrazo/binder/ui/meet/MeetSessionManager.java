package com.belrazo.binder.ui.meet;

import com.belrazo.meetsdk.MeetSession;

/**
 * The live meet session of this device, as the app's session code sees it; the meet itself is
 * run by {@link MeetManager}.
 */
public final class MeetSessionManager {
    public static MeetManager getInstance() {
        return MeetManager.getInstance();
    }

    public static boolean hasSession() {
        return MeetManager.isMeetInProgress();
    }

    public static boolean isInMeet() {
        return MeetManager.isMeetInProgress();
    }

    /** The live session, or null when not in a meet. */
    public static MeetSession getSession() {
        return MeetManager.getInstance().getSession();
    }

    private MeetSessionManager() {
    }
}
