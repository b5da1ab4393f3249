package com.belrazo.binder.config;

import com.belrazo.binder.ui.config.FeatureToggles;
import com.belrazo.common.framework.R;

/**
 * Features a build may leave out, as boolean resources.
 */
public final class Features {
    private Features() {
    }

    /** Direct 1:1 calls; without them a call from a chat is placed as a meet. */
    public static boolean isCallSupported() {
        return FeatureToggles.getInstance().getBoolean(R.bool.enable_call);
    }
}
