package com.belrazo.binder.ui.util;

import com.belrazo.binder.plan.PlanLimitListener;
import com.belrazo.binder.plan.PlanLimits;

/**
 * Checks a meet being scheduled against the org's plan; a check that fails tells the plan
 * listener, which shows the upgrade message.
 */
public final class ScheduleValidator {
    /** The server's answer to a meet past the plan's limits. */
    public static final int PLAN_LIMIT_ERROR = 413;

    /** More invitees (the host counts too, for a meet) than the plan allows. */
    public static boolean isInviteeLimitExceeded(boolean meet, int invitees) {
        long max = PlanLimits.getMaxMeetParticipants();
        long people = invitees + (meet ? 1 : 0);
        if (max > 0 && people > max) {
            PlanLimitListener l = PlanLimits.getListener();
            if (l != null) {
                l.onParticipantLimitExceeded(max);
            }
            return true;
        }
        return false;
    }

    /** A meet that does not end after it starts, or lasts longer than the plan allows. */
    public static boolean isDurationInvalid(long duration) {
        long max = PlanLimits.getMaxMeetDuration();
        if (max > 0 && duration > max) {
            PlanLimitListener l = PlanLimits.getListener();
            if (l != null) {
                l.onMeetDurationExceeded(max);
            }
            return true;
        }
        return duration <= 0;
    }

    /** Shows the message of a plan-limit error; false for other errors, which the caller shows. */
    public static boolean handleError(int errorCode) {
        if (errorCode != PLAN_LIMIT_ERROR) {
            return false;
        }
        PlanLimitListener l = PlanLimits.getListener();
        if (l != null) {
            l.onUpgradeRequired();
        }
        return true;
    }

    private ScheduleValidator() {
    }
}
