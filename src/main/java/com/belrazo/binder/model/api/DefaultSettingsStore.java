package com.belrazo.binder.model.api;

import com.belrazo.binder.model.ActionCallback;
import com.belrazo.binder.model.BoardRequestClient;
import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.ConfigEntity;
import com.belrazo.isdk.protocol.Request;

import java.util.Arrays;
import java.util.UUID;

/**
 * The org's branding files, such as the white logo shown on the start screens.
 */
public class DefaultSettingsStore implements SettingsStore {

    /** Downloads the org's white logo; the callback hears the local path. */
    public void download(BaseEntity.DownloadCallback callback) {
        Request req = new Request("RETRIEVE_PROPERTY");
        req.setId(UUID.randomUUID().toString());
        req.setObjectId(ProfileInteractorImpl.getInstance().getOrgId());
        req.put("properties", Arrays.asList("white_rect_logo"));
        BoardRequestClient.getSdk().send(req, new ActionCallback("white_rect_logo", callback));
    }

    private ConfigEntity org() {
        return new ConfigEntity(ProfileInteractorImpl.getInstance().getOrgId());
    }

    /** An org setting by key; the default when the org has none. */
    @Override
    public int getInt(String key, int defaultValue) {
        String v = org().getStringProperty(key);
        return v == null || !v.matches("-?\\d+") ? defaultValue : Integer.parseInt(v);
    }

    @Override
    public String getString(String key, String defaultValue) {
        String v = org().getStringProperty(key);
        return v == null ? defaultValue : v;
    }

    @Override
    public String getServerUrl() {
        return org().getStringProperty("server_url");
    }

    @Override
    public String getAppKey() {
        return ProfileInteractorImpl.getInstance().getOrgId();
    }

    @Override
    public String getSessionId() {
        return BoardRequestClient.getSdk().getSessionKey();
    }

    @Override
    public boolean isLogoHidden() {
        return getInt("Hide_Logo", 0) != 0;
    }

    /** The settings are read live from the org, so there is no download for a listener to hear. */
    @Override
    public void addListener(ConfigEntity.DownloadCallback callback) {
    }

    @Override
    public void removeListener(ConfigEntity.DownloadCallback callback) {
    }

    @Override
    public void release() {
    }
}
