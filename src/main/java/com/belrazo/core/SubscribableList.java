/*
 * Base for a server-side list, named by an owner id and a property name, that can be read once or
 * kept live through a subscription. The first subscriber starts a RETRIEVE_LIST subscription; its
 * first response fills the shared items cache. The subclass sorts later pushes into created,
 * updated and deleted groups for every listener, and the last subscriber to leave clears the cache
 * and drops the handler. Subclasses supply parseItems and classifyChanges and may add request
 * parameters through customizeRequest, which runs for both one-off and subscribing requests.
 */
package com.belrazo.core;

import android.support.v4.util.ArraySet;
import android.text.TextUtils;

import com.belrazo.isdk.Sdk;
import com.belrazo.isdk.protocol.PasswordPolicy;
import com.belrazo.isdk.protocol.Request;
import com.belrazo.isdk.protocol.Response;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.UUID;

abstract class SubscribableList<T> {
    private static final String TAG = "SubscribableList";

    /**
     * Whether this set is empty decides whether a subscription should be running.
     */
    private final Set<SubscriptionListener<T>> listeners = new ArraySet<>();
    /**
     * Filled only by a subscription's first response; retrieve reads it but never writes it.
     */
    protected final List<T> items = new ArrayList<>();
    protected final String ownerId;
    private final String propertyName;
    private final Sdk client;

    /**
     * Also serves as the request id of the subscribing request, and is null while no subscription
     * runs.
     */
    private String subscriptionId;

    SubscribableList(Sdk client, String ownerId, String propertyName) {
        this.client = client;
        this.ownerId = ownerId;
        this.propertyName = propertyName;
    }

    protected abstract Collection<T> parseItems(Collection<PasswordPolicy> raw);

    /**
     * Called last on each request, after object id and property are set, so a subclass can add its
     * own params.
     */
    protected void customizeRequest(Request req) {
    }

    /**
     * Receives the raw pushed list for propertyName and fills the three groups that the caller
     * then announces. The base never changes items on a push, so any cache update for pushes
     * happens here or nowhere.
     */
    protected abstract void classifyChanges(Collection<PasswordPolicy> rawData,
                                            Collection<T> created, Collection<T> updated, Collection<T> deleted);

    public final void subscribe(SubscriptionListener<T> listener) {
        // Checked before add, so only the listener that turns an empty set non-empty starts a
        // subscription. A listener already present changes nothing.
        boolean hadListeners = !listeners.isEmpty();
        if (!listeners.add(listener)) {
            Log.i(TAG, "subscribe failed, add listener error!");
            return;
        }

        if (hadListeners) {
            Log.d(TAG, "subscribe successfully, count={}", listeners.size());
        } else {
            startSubscription();
        }
    }

    /**
     * Even removing an unknown listener clears the cache and stops the subscription when no
     * listener remains.
     */
    public final void unsubscribe(SubscriptionListener<T> listener) {
        listeners.remove(listener);
        if (listeners.isEmpty()) {
            items.clear();
            stopSubscription();
        }
    }

    /**
     * With a cache, returns a copy at once. Without one, sends a one-off request and returns the
     * list its handler later fills, so the result is empty on return unless the client answers
     * before sendRequest returns. That response never reaches items.
     */
    public final List<T> retrieve() {
        ArrayList<T> result = new ArrayList<>();
        if (!items.isEmpty()) {
            // already got cache
            result.addAll(items);
        } else {
            Request req = new Request("RETRIEVE_LIST");
            req.setRequestId(UUID.randomUUID().toString());
            req.setObjectId(ownerId);
            req.setParam("property", propertyName);
            customizeRequest(req);
            Log.d(TAG, "retrieve, req={}", req);
            client.sendRequest(req, new Sdk.ResponseHandler() {
                @Override
                public void onResponse(Response resp, String id) {
                    if (resp.isSuccess()) {
                        Collection<PasswordPolicy> rawItems = extractCollection(resp);
                        if (rawItems == null) {
                            Log.w(TAG, "retrieve, data is empty! resp={}", resp);
                        } else {
                            result.addAll(parseItems(rawItems));
                            Log.d(TAG, "retrieve, objects={}", result.toArray());
                        }
                    } else {
                        Log.w(TAG, "retrieve failed, code={}, msg={}", resp.getCode(), resp.getMessage());
                    }
                }
            });
        }

        return result;
    }

    /**
     * For subclasses: drops every listener without notice, along with the cache and the
     * subscription.
     */
    protected void reset() {
        listeners.clear();
        items.clear();
        stopSubscription();
    }

    private void startSubscription() {
        // cleanup cache
        items.clear();

        final Request req = new Request("RETRIEVE_LIST");
        subscriptionId = UUID.randomUUID().toString();
        // The handler is registered under the new id before sendRequest, so the first reply, which
        // carries the same id, can find it.
        client.addSubscriptionHandler(subscriptionId, new Sdk.SubscribeListener() {
            @Override
            public void onUpdate(Response resp, String subscriptId) {
                if (resp.isSuccess()) {
                    PasswordPolicy data = resp.getData();
                    if (data != null) {
                        List<PasswordPolicy> rawData = data.getDataList(propertyName);
                        if (rawData != null) {
                            List<T> created = new ArrayList<>();
                            List<T> updated = new ArrayList<>();
                            List<T> deleted = new ArrayList<>();
                            classifyChanges(rawData, created, updated, deleted);

                            // Listeners receive deletions, then updates, then creations. An empty
                            // group produces no call at all. A copy is walked, as a listener may
                            // leave while it is told.
                            if (!deleted.isEmpty()) {
                                for (SubscriptionListener<T> listener : new ArrayList<>(listeners)) {
                                    listener.onDeleted(deleted);
                                }
                                Log.d(TAG, "subscribe update, deleted={}", deleted.toArray());
                            }

                            if (!updated.isEmpty()) {
                                for (SubscriptionListener<T> listener : new ArrayList<>(listeners)) {
                                    listener.onUpdated(updated);
                                }
                                Log.d(TAG, "subscribe update, updated={}", updated.toArray());
                            }

                            if (!created.isEmpty()) {
                                for (SubscriptionListener<T> listener : new ArrayList<>(listeners)) {
                                    listener.onCreated(created);
                                }
                                Log.d(TAG, "subscribe update, created={}", created.toArray());
                            }
                        } else {
                            Log.w(TAG, "subscribe update, no {} content!", propertyName);
                        }
                    } else {
                        Log.w(TAG, "subscribe update, no data content!");
                    }
                } else {
                    Log.w(TAG, "subscribe update failed, code={}, msg={}", resp.getCode(), resp.getMessage());
                }
            }

            @Override
            public void onResponse(Response resp, String subscriptionId) {
                Log.d(TAG, "subscribe execute, resp={}", resp);
                if (resp.isSuccess()) {
                    Collection<PasswordPolicy> rawItems = extractCollection(resp);
                    if (rawItems == null) {
                        Log.w(TAG, "subscribe, data is empty! resp={}", resp);
                    } else {
                        items.addAll(parseItems(rawItems));
                        Log.d(TAG, "subscribe execute, objects={}", items.toArray());
                    }
                } else {
                    Log.w(TAG, "subscribe execute failed, code={}, msg={}", resp.getCode(), resp.getMessage());
                }
            }
        });

        // Reusing the subscription id as request id ties the pushes to the handler above.
        req.setRequestId(subscriptionId);
        req.setObjectId(ownerId);
        req.setParam("property", propertyName);
        req.setSubscribeEnabled(true);
        customizeRequest(req);
        Log.d(TAG, "subscribe, req={}", req);
        client.sendRequest(req);
    }

    /**
     * Does nothing when no subscription runs, and clears the id so repeated calls remove the
     * handler only once.
     */
    private void stopSubscription() {
        if (!TextUtils.isEmpty(subscriptionId)) {
            client.removeSubscriptionHandler(subscriptionId);
            subscriptionId = null;
        }
    }

    /**
     * Returns null when the reply has no data or no list under propertyName; callers log that case
     * rather than treat it as an empty list.
     */
    private Collection<PasswordPolicy> extractCollection(Response resp) {
        Collection<PasswordPolicy> rawItems = null;
        PasswordPolicy data = resp.getData();
        if (data != null) {
            rawItems = data.getDataList(propertyName);
        }

        return rawItems;
    }
}
