package com.belrazo.mepwl.util;

import android.content.Context;
import android.net.Uri;
import android.util.SparseArray;

import com.belrazo.core.BelrazoCore;
import com.belrazo.mepsdk.internal.dashboard.DashboardActivity;
import com.belrazo.mepsdk.internal.landing.MainActivity;
import com.belrazo.mepwl.login.LoginFragment;
import com.belrazo.mepwl.onboarding.OnBoardingActivity;

public class ActivityRouter {
    private static SparseArray<Class> primaryActivities = new SparseArray<>();
    private static SparseArray<Class> secondaryActivities = new SparseArray<>();

    static {
        primaryActivities.put(1001, OnBoardingActivity.class);

        secondaryActivities.put(1101, LoginFragment.class);
    }

    /**
     * Get the primary activity class for the specified id
     *
     * @param id The activity id
     * @return The primary activity class.
     */
    public static Class getPrimaryActivity(int id) {
        Class klass = primaryActivities.get(id);
        if (klass == null) {
            throw new IllegalArgumentException(String.format("Class not found for <%d>", id));
        }
        return klass;
    }

    /**
     * Get the secondary class registered for the specified id.
     *
     * @param id The fragment id
     * @return The secondary class.
     */
    public static Class getSecondaryActivity(int id) {
        Class klass = secondaryActivities.get(id);
        if (klass == null) {
            throw new IllegalArgumentException(String.format("Class not found for <%d>", id));
        }
        return klass;
    }

    /**
     * Start landing activity based on the binder dashboard flag.
     *
     * @param context The context.
     */
    public static void startLandingActivity(Context context) {
        BelrazoCore core = BelrazoCore.getInstance();
        boolean isDashboardEnabled = core.getBinderStateManager().isHomeEnabled();
        context.startActivity(isDashboardEnabled ? DashboardActivity.newIntent(context) : MainActivity.createIntent(context));
    }

    public static void startOnBoarding(Context context, Uri uri) {
        context.startActivity(OnBoardingActivity.createDeepLinkIntent(context, uri));
    }
}
