package com.belrazo.binder.model.api;

import com.belrazo.binder.model.entity.ConfigEntity;

/**
 * The org's settings as the app reads them: values by key with a default, and where the app
 * links to.
 */
public interface SettingsStore {
    int getInt(String key, int defaultValue);

    String getString(String key, String defaultValue);

    String getServerUrl();

    /** The org's key for this app: its id. */
    String getAppKey();

    String getSessionId();

    boolean isLogoHidden();

    void addListener(ConfigEntity.DownloadCallback callback);

    void removeListener(ConfigEntity.DownloadCallback callback);

    void release();
}
