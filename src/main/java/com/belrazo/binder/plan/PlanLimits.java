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
}
