package com.belrazo.binder.plan;

import com.belrazo.binder.model.BoardRequestClient;
import com.belrazo.binder.model.api.ProfileInteractorImpl;

/**
 * What the current user's org plan allows (0 is no limit), read from the org, and the one
 * listener the app shows plan messages through.
 */
public final class PlanLimits {
    private static PlanLimitListener listener;

    public static void setListener(PlanLimitListener l) {
        listener = l;
    }

    public static PlanLimitListener getListener() {
        return listener;
    }

    /** The most people a meet may have. */
    public static long getMaxMeetParticipants() {
        return orgLimit("plan_max_meet_participants");
    }

    /** The longest a meet may last, in ms. */
    public static long getMaxMeetDuration() {
        return orgLimit("plan_max_meet_duration");
    }

    private static long orgLimit(String key) {
        String org = ProfileInteractorImpl.getInstance().getOrgId();
        return org == null ? 0 : BoardRequestClient.getSdk().getLongProperty(org, "", key);
    }

    private PlanLimits() {
    }
}
