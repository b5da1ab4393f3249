package com.belrazo.binder.ui.config;

import android.content.Context;

/**
 * The app's feature switches: boolean resources (R.bool) that a build sets.
 */
public class FeatureToggles {

    private static final FeatureToggles INSTANCE = new FeatureToggles();

    private Context context;

    public static FeatureToggles getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The switch's value.
     */
    public boolean getBoolean(int boolResId) {
        return context.getResources().getBoolean(boolResId);
    }

    /**
     * Same as {@link #getBoolean(int)}.
     */
    public boolean isEnabled(int boolResId) {
        return getBoolean(boolResId);
    }
}
