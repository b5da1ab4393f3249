/*
 * A UserBinder for an org's public board. Ownership comes from its own is_board_owner field, and
 * the unread badge is cleared by sending an org-level update request for the board.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.binder.model.api.ApiBase;
import com.belrazo.isdk.Sdk;
import com.belrazo.isdk.protocol.Request;
import com.belrazo.isdk.protocol.Response;

import java.util.UUID;

public class PublicBoard extends UserBinder {

    public PublicBoard(String key, String binderId) {
        super(key, binderId);
    }

    public static PublicBoard fromPublicBoard(UserBinder uB) {
        // Builds the new board from the given binder's key and value alone.
        return new PublicBoard(uB.getKey(), uB.getValue());
    }

    @Override
    public boolean isOwner() {
        return getBoolean("is_board_owner");
    }

    @Override
    public boolean isOrgPublicBoard() {
        return true;
    }

    @Override
    public void clearUnreadBadge(final ApiBase.Callback<Void> callback) {
        Request req = new Request("UPDATE_ORG_PUBLIC_BOARD");
        req.setId(UUID.randomUUID().toString());
        req.setTarget(ApiClient.getOrgId());
        req.setBoardId(getValue());
        // Sets accessed_time to 0 for the board named by getValue(), within the current ApiClient
        // org.
        req.put("accessed_time", 0L);
        ApiClient.send(req, new Sdk.ResponseHandler() {
            @Override
            public void onResponse(Response response, String s) {
                // Only SUCCESS counts as done; every other status goes to onError with the
                // server's code and message. A null callback is allowed.
                if (response.getStatus() == Response.Status.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorMessage());
                    }
                }
            }
        });
    }
}
