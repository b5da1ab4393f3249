/*
 * Shares one server subscription for a group among any number of listeners: the first listener
 * added starts it, and removing the last one stops it. Starting registers a callback under a fresh
 * UUID token and sends a SUBSCRIBE_GROUP request with that token as its id. Server pushes arrive
 * in onUpdate and are split into named events, which fan out to every listener. Stopping
 * unregisters the callback and sends UNSUBSCRIBE_GROUP with the same token. The remaining getters
 * read group fields by fixed keys.
 */
package com.belrazo.binder.model.entity;

import android.support.v4.util.ArraySet;

import com.belrazo.isdk.Sdk;
import com.belrazo.isdk.protocol.PasswordPolicy;
import com.belrazo.isdk.protocol.Request;
import com.belrazo.isdk.protocol.Response;
import com.belrazo.util.Log;

import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * The subscription of group state update
 */
public final class GroupSubscription extends BaseEntity {
    private static final String TAG = "GroupSubscription";

    /**
     * Adding a listener that is already present fails, so each listener counts once toward the
     * start and stop decisions.
     */
    private final Set<Listener> listeners = new ArraySet<Listener>();

    /**
     * UUID of the active subscription; startSubscription sets it and stopSubscription clears it to
     * null.
     */
    private String subscribeToken;

    public GroupSubscription(Sdk sdk, String groupId) {
        super(sdk, groupId, null);
    }

    public void subscribe(Listener listener) {
        // Checked before adding, so only the change from zero listeners to one starts the
        // subscription.
        boolean startSubscribe = listeners.isEmpty();
        if (!listeners.add(listener)) {
            Log.w(TAG, "subscribe failed, add listener error!");
            return;
        }

        if (!startSubscribe) {
            Log.d(TAG, "subscribe(), count={}", listeners.size());
            return;
        }
        startSubscription();
    }

    public void unsubscribe(Listener listener) {
        // Removing the last registered listener stops the subscription. Removing a listener that
        // was never added is logged and ignored.
        if (!listeners.remove(listener)) {
            Log.w(TAG, "unsubscribe failed, remove listener error!");
            return;
        }
        if (!listeners.isEmpty()) {
            Log.d(TAG, "unsubscribe(), count={}", listeners.size());
            return;
        }
        stopSubscription();
    }

    public String getGroupTags() {
        return getString("group_tags");
    }

    public boolean hasContentEditableInterval() {
        return getBoolean("has_content_editable_interval");
    }

    public long getContentEditableInterval() {
        return getLong("content_editable_interval");
    }

    public String getGroupTac() {
        return getString("group_tac");
    }

    //////////////////////////////////////////////
    // 订阅/退订
    //////////////////////////////////////////////
    private void startSubscription() {
        // A new token is made on each start, so a stop followed by a new start registers a
        // separate callback instead of reusing the old one.
        subscribeToken = UUID.randomUUID().toString();
        ApiClient.registerCallback(subscribeToken, new Sdk.SubscribeListener() {
            @Override
            public void onUpdate(Response response, String s) {
                Log.d(TAG, "subscribe(), resp={}", response);
                // Failed updates, and successful ones without data, are dropped silently; only
                // event lists reach listeners.
                if (response.isSuccess()) {
                    PasswordPolicy data = response.getData();
                    if (data != null) {
                        handleEvents(data);
                    }
                }
            }

            @Override
            public void onResponse(Response resp, String msg) {
            }
        });

        Request request = new Request("SUBSCRIBE_GROUP");
        request.setId(subscribeToken);
        request.setSubscribed(true);
        request.setTarget(groupId);

        Log.d(TAG, "subscribe(), request={}", request);

        ApiClient.send(request);
    }

    private void stopSubscription() {
        // Unregistering first means pushes that arrive after this point for the token no longer
        // reach handleEvents.
        ApiClient.unregisterCallback(subscribeToken);

        Request request = new Request("UNSUBSCRIBE_GROUP");
        // The token must be copied into the request before the next line clears it.
        request.setId(subscribeToken);
        subscribeToken = null;
        request.setTarget(groupId);

        Log.d(TAG, "unsubscribe(), request={}", request);

        // Sent with no response handler, so the outcome is not observed.
        ApiClient.send(request, null);
    }

    //////////////////////////////////////////////
    // 事件处理
    //////////////////////////////////////////////
    private void handleEvents(PasswordPolicy eventHolder) {
        List<PasswordPolicy> events = eventHolder.getList("event");
        // Events are handled in list order. One push can hold several events, and each event
        // notifies every listener once. Names other than the two handled here are only logged.
        for (PasswordPolicy ev : events) {
            String eventName = ev.getString("name");
            Log.d(TAG, "handleEvents(), eventName={}", eventName);
            if ("GROUP_UPDATED".equals(eventName)) {
                for (Listener l : listeners) {
                    l.onGroupUpdated();
                }
            } else if ("GROUP_SUBSCRIBED".equals(eventName)) {
                for (Listener l : listeners) {
                    l.onGroupSubscribed();
                }
            } else {
                Log.i(TAG, "handleEvents(), unsupported event={}", eventName);
            }
        }
    }

    public interface Listener {
        public void onGroupUpdated();

        void onGroupSubscribed();
    }
}
