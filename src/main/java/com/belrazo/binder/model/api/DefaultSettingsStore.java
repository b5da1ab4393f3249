package com.belrazo.binder.model.api;

import com.belrazo.binder.model.ActionCallback;
import com.belrazo.binder.model.BoardRequestClient;
import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.isdk.protocol.Request;

import java.util.Arrays;
import java.util.UUID;

/**
 * The org's branding files, such as the white logo shown on the start screens.
 */
public class DefaultSettingsStore {

    /** Downloads the org's white logo; the callback hears the local path. */
    public void download(BaseEntity.DownloadCallback callback) {
        Request req = new Request("RETRIEVE_PROPERTY");
        req.setId(UUID.randomUUID().toString());
        req.setObjectId(ProfileInteractorImpl.getInstance().getOrgId());
        req.put("properties", Arrays.asList("white_rect_logo"));
        BoardRequestClient.getSdk().send(req, new ActionCallback("white_rect_logo", callback));
    }
}
