package com.belrazo.binder.ui.util;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.meet.MeetManager;

/**
 * Where a meet stands for the current user: invited to it, and whether it is going on.
 */
public final class MeetStateUtil {
    private MeetStateUtil() {
    }

    /** Invited and not yet answered (status 10). */
    public static boolean isInvited(UserBinder meet) {
        return meet.getStatus() == 10;
    }

    /** Started and not ended. */
    public static boolean isOngoing(UserBinder meet, boolean excludeCurrent) {
        if (!meet.isMeetStarted() || meet.isMeetEnded()) {
            return false;
        }
        return !excludeCurrent || !MeetManager.isCurrentMeet(meet.getMeetSessionKey());
    }

    /** Going on, and not the meet this device is already in. */
    public static boolean isJoinable(UserBinder meet) {
        return isOngoing(meet, true);
    }
}
