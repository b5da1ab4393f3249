/*
 * Static helpers that route entities' requests, subscriptions and property reads to the app's
 * client core, fetched again from BoardRequestClient on each call.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.binder.model.BoardRequestClient;
import com.belrazo.binder.model.api.ProfileInteractorImpl;
import com.belrazo.isdk.Sdk;
import com.belrazo.isdk.protocol.Request;

/**
 * The entities' way to the client core: sends their requests and reads properties of other
 * objects.
 */
public final class ApiClient {
    /**
     * Only static helpers, so never instantiated.
     */
    private ApiClient() {
    }

    /** The current user's org. */
    public static String getOrgId() {
        // Reads the org from the profile singleton, not from the client core.
        return ProfileInteractorImpl.getInstance().getOrgId();
    }

    public static void send(Request req) {
        BoardRequestClient.getSdk().send(req);
    }

    public static void send(Request req, Sdk.ResponseHandler handler) {
        BoardRequestClient.getSdk().send(req, handler);
    }

    /**
     * Same as send with a handler.
     */
    public static void sendRequest(Request req, Sdk.ResponseHandler handler) {
        send(req, handler);
    }

    /**
     * The same id must be passed to unregisterCallback to stop this listener.
     */
    public static void registerCallback(String id, Sdk.SubscribeListener listener) {
        BoardRequestClient.getSdk().subscribe(id, listener);
    }

    public static void unregisterCallback(String id) {
        BoardRequestClient.getSdk().unsubscribe(id);
    }

    public static String queryProperty(String objectId, String itemId, String key) {
        return BoardRequestClient.getSdk().getStringProperty(objectId, itemId, key);
    }
}
