package com.belrazo.mepsdk;

import com.belrazo.binder.ui.config.FeatureToggles;

/**
 * Settings of the SDK that a build sets as boolean resources.
 */
public final class SdkSettings {
    private SdkSettings() {
    }

    /** Presence (available, busy, out of office) is shown beside people. */
    public static boolean isPresenceEnabled() {
        return FeatureToggles.getInstance().getBoolean(R.bool.enable_presence);
    }
}
