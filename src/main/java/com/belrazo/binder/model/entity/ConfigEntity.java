package com.belrazo.binder.model.entity;

/**
 * The org's settings object.
 */
public class ConfigEntity extends BaseEntity {

    /** Hears the settings once they are read again. */
    public interface DownloadCallback {
        void onConfigUpdated(ConfigEntity config);
    }

    public ConfigEntity(String orgId) {
        super(orgId, "");
    }
}
