package com.belrazo.binder.model.api;

import com.belrazo.binder.model.BoardRequestClient;
import com.belrazo.isdk.protocol.Request;

import java.util.UUID;

/**
 * Posts an activity with CREATE_ACTIVITY_LOG.
 */
public class ActivityLogApiImpl implements ActivityLogApi {
    private boolean closed;

    @Override
    public void postActivityLog(String category, String action, String email, String data, final Callback<Void> callback) {
        Request req = new Request("CREATE_ACTIVITY_LOG");
        req.setRequestId(UUID.randomUUID().toString());
        req.addParam("category", category);
        req.addParam("action", action);
        req.addParam("email", email);
        req.addParam("data", data);
        BoardRequestClient.getSdk().send(req, (response, id) -> {
            if (closed || callback == null) {
                return;
            }
            if (response.isSuccess()) {
                callback.onCompleted(null);
            } else {
                callback.onError(response.getErrorCode(), response.getErrorMessage());
            }
        });
    }

    @Override
    public void cleanup() {
        closed = true;
    }
}
