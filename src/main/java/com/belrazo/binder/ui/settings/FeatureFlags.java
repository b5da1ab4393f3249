package com.belrazo.binder.ui.settings;

import android.text.TextUtils;

import com.belrazo.binder.model.BoardRequestClient;
import com.belrazo.binder.model.api.DefaultSettingsStore;
import com.belrazo.binder.model.api.SettingsStore;
import com.belrazo.binder.model.entity.ConfigEntity;
import com.belrazo.binder.ui.config.FeatureToggles;
import com.belrazo.common.framework.R;
import com.belrazo.isdk.Sdk;

/**
 * Feature Flags management for different features.
 */

public class FeatureFlags {

    private static final String TAG = "FeatureFlags";

    /**
     * Fetched once, when the first instance is created.
     */
    private static Sdk sdk;

    private static volatile FeatureFlags instance;

    private SettingsStore settingsStore;

    /**
     * Lazily creates the singleton, checking again inside a lock on the class.
     */
    public static FeatureFlags getInstance() {
        if (instance == null) {
            synchronized (FeatureFlags.class) {
                if (instance == null) {
                    instance = new FeatureFlags();
                    sdk = BoardRequestClient.getSdk();
                }
            }
        }
        return instance;
    }

    private FeatureFlags() {
        settingsStore = new DefaultSettingsStore();
    }

    /**
     * Whether to show Todo.
     */
    public boolean isTodoEnabled() {
        if (!FeatureToggles.getInstance().getBoolean(R.bool.enable_todo)) {
            return false;
        }
        // Missing keys default to 1, so a flag is on unless the store holds 0. Any non-zero value
        // counts as on.
        return settingsStore.getInt("Show_Todo", 1) != 0;
    }

    /**
     * Whether to show the "Note Watermark".
     */
    public boolean isNoteWatermarkShown() {
        return settingsStore.getInt("Show_Note_Watermark", 1) != 0;
    }

    /**
     * Whether to hide the branding logo.
     */
    public boolean isLogoHidden() {
        // The resource toggle can only force the logo hidden. Otherwise the store decides.
        if (FeatureToggles.getInstance().getBoolean(R.bool.hide_belrazo_logo)) {
            return true;
        }
        return settingsStore.isLogoHidden();
    }

    /**
     * Whether to show meet video.
     */
    public boolean isMeetVideoShown() {
        return settingsStore.getInt("Show_Meet_Video", 1) != 0;
    }

    /**
     * Whether to show meet screen sharing.
     */
    public boolean isMeetShareScreenShown() {
        return settingsStore.getInt("Show_Meet_Share_Screen", 1) != 0;
    }

    /**
     * Whether meet telephony is enabled.
     */
    public boolean isMeetTelephonyEnabled() {
        return settingsStore.getInt("Enable_Meet_Telephony", 1) != 0;
    }

    /**
     * Whether to show meet audio.
     */
    public boolean isMeetAudioShown() {
        return settingsStore.getInt("Show_Meet_Audio", 1) != 0;
    }

    /**
     * Whether a note watermark image is set.
     */
    public boolean hasNoteWatermarkImage() {
        // Both a null and an empty value count as no image.
        return !TextUtils.isEmpty(settingsStore.getString("Note_Watermark_Image", null));
    }

    /**
     * Returns the Server URL.
     */
    public String getServerUrl() {
        return settingsStore.getServerUrl();
    }

    public String getAppKey() {
        return settingsStore.getAppKey();
    }

    /**
     * Adds a download callback.
     *
     * @param callback
     */
    public void addListener(ConfigEntity.DownloadCallback callback) {
        settingsStore.addListener(callback);
    }

    /**
     * Whether to show the presence indicator.
     */
    public boolean isPresenceIndicatorShown() {
        return settingsStore.getInt("Show_Presence_Indicator", 1) != 0;
    }

    /**
     * Whether automatically joining meet audio is disabled.
     */
    public boolean isAutoJoinMeetAudioDisabled() {
        // Because the default is 1, auto-join reads as disabled unless the store holds 0.
        return settingsStore.getInt("Disable_Auto_Join_Meet_Audio", 1) != 0;
    }

    /**
     * Whether to show Share.
     */
    public boolean isShareShown() {
        return settingsStore.getInt("Show_Share", 1) != 0;
    }

    /**
     * Releases the settings store.
     */
    public void release() {
        // This does not clear the singleton, so getInstance keeps returning this object
        // afterwards.
        if (settingsStore != null) {
            settingsStore.release();
        }
    }

    /**
     * Returns the session id.
     */
    public String getSessionId() {
        return settingsStore.getSessionId();
    }

    public void removeListener(ConfigEntity.DownloadCallback downloadCallback) {
        settingsStore.removeListener(downloadCallback);
    }

    /**
     * Returns the brand name. <br/>
     *
     * @return brand name
     */
    public String getBrandName() {
        // Passes null as the default for an unset brand name.
        return settingsStore.getString("OrgConfig_BrandName", null);
    }

    public boolean isWhiteLabel(){
        // Always false.
        return false;
    }

}
