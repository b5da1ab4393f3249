package com.belrazo.binder.model;

import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.isdk.Sdk;
import com.belrazo.isdk.protocol.PasswordPolicy;
import com.belrazo.isdk.protocol.Response;

/**
 * Turns the answers to a file download into the download callback's progress, success (with the
 * local path) or failure, under the key of the file property.
 */
public class ActionCallback implements Sdk.ResponseHandler {
    private final String key;
    private final BaseEntity.DownloadCallback callback;

    public ActionCallback(String key, BaseEntity.DownloadCallback callback) {
        this.key = key;
        this.callback = callback;
    }

    @Override
    public void onResponse(Response response, String requestId) {
        if (callback == null) {
            return;
        }
        if (!response.isCompleted()) {
            callback.onProgress(key, 0, 0);
        } else if (response.isSuccess()) {
            PasswordPolicy props = response.getContent() == null ? null : response.getContent().getObject("properties");
            callback.onSuccess(key, props == null ? null : props.getString("file_path"));
        } else {
            callback.onFailure(key, response.getErrorCode(), response.getErrorMessage());
        }
    }
}
