package com.belrazo.binder.plan;

/**
 * Where the screens report a plan limit: the app sets the one listener that tells the user.
 */
public final class PlanLimits {
    private static PlanLimitListener listener;

    private PlanLimits() {
    }

    public static void setListener(PlanLimitListener planLimitListener) {
        listener = planLimitListener;
    }

    /** The app's listener, or null before the app set one. */
    public static PlanLimitListener getListener() {
        return listener;
    }

    /** The most people a meet may have under the current user's org plan; 0 for no limit. */
    public static long getMaxMeetParticipants() {
        return orgLimit("plan_max_meet_participants");
    }

    /** The longest a meet may last under the org plan, in ms; 0 for no limit. */
    public static long getMaxMeetDuration() {
        return orgLimit("plan_max_meet_duration");
    }

    private static long orgLimit(String key) {
        String org = com.belrazo.binder.model.api.ProfileInteractorImpl.getInstance().getOrgId();
        return org == null ? 0 : com.belrazo.binder.model.BoardRequestClient.getSdk().getLongProperty(org, "", key);
    }
}
