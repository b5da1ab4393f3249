/*
 * Posts activity events as POST_ACTIVITY_LOG requests through the shared session; cleanup clears
 * the stored callback so a late reply is dropped.
 */
package com.belrazo.binder.model.api;

import com.belrazo.binder.model.BoardRequestClient;
import com.belrazo.isdk.protocol.Request;

import java.util.UUID;

/**
 * The activity log through the server's POST_ACTIVITY_LOG.
 */
public class ActivityLogApiImpl implements ActivityLogApi {
    private ApiBase.Callback<Void> callback;

    @Override
    public void postActivityLog(String category, String action, String email, String data, ApiBase.Callback<Void> callback) {
        this.callback = callback;
        Request req = new Request("POST_ACTIVITY_LOG");
        req.setId(UUID.randomUUID().toString());
        req.put("category", category);
        req.put("action", action);
        req.put("email", email);
        req.put("data", data);
        // On reply, a cleared field drops the answer; otherwise it reaches the callback passed to
        // this call, even if a later post has replaced the field.
        BoardRequestClient.getSdk().send(req, (response, id) -> ApiBase.reply(this.callback == null ? null : callback).onResponse(response, id));
    }

    @Override
    public void cleanup() {
        callback = null;
    }
}
