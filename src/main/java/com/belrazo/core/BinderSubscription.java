/*
 * Keeps one server subscription to the owner's timeline of binders alive while at least one
 * listener is registered, caching the current binder set and passing incremental changes on to
 * listeners. The first addListener starts the subscription, and the last removeListener (or
 * release) stops it and empties the cache. startSubscription registers a handler under a fresh id
 * and then sends a subscribe request that carries the same id. The initial response fills the
 * cache, and later updates are compared against it. getBinders reads the cache, or sends a one-off
 * retrieve when the cache is empty.
 */
package com.belrazo.core;

import android.support.annotation.NonNull;
import android.support.v4.util.ArraySet;
import android.text.TextUtils;

import com.belrazo.binder.model.api.BinderEvents;
import com.belrazo.binder.model.entity.UserBinder;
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

final class BinderSubscription {
    private static final String TAG = "BinderSubscription";

    // SDK 实例
    private final Sdk sdk;

    // 会话订阅 ID
    private String subscriptionId;

    // 会话变更侦听器
    private final Set<BinderEvents.BinderEventListener> listeners = new ArraySet<>();

    // 用户相关的最新会话列表
    private final Set<UserBinder> binders = new ArraySet<>();

    BinderSubscription(@NonNull Sdk sdk) {
        this.sdk = sdk;
    }

    void addListener(@NonNull BinderEvents.BinderEventListener listener) {
        // The emptiness check must happen before the add, because it decides whether this listener
        // is the first one and so must start the subscription.
        boolean hasListeners = !listeners.isEmpty();

        // Adding a listener that is already present fails here and returns without starting
        // anything, so one listener is never held twice.
        if (!listeners.add(listener)) {
            Log.i(TAG, "subscribe failed, add listener error!");
            return;
        }

        if (hasListeners) {
            Log.d(TAG, "subscribe successfully, count={}", listeners.size());
        } else {
            startSubscription();
        }
    }

    void removeListener(@NonNull BinderEvents.BinderEventListener listener) {
        listeners.remove(listener);
        // When the last listener leaves, the cache is cleared before unsubscribing, so a later
        // first listener starts from an empty set rather than old binders. Removing a listener
        // that was never added still reaches this check.
        if (listeners.isEmpty()) {
            binders.clear();
            stopSubscription();
        }
    }

    /**
     * Returns a copy of the cache when it holds anything. When it is empty, it sends a one-off
     * retrieve with a random request id and returns the same set that the response handler fills.
     * The caller therefore sees parsed binders only after the response is handled, and on failure
     * the set stays empty.
     */
    Collection<UserBinder> getBinders() {
        final ArraySet<UserBinder> result = new ArraySet<>();
        if (!binders.isEmpty()) {
            result.addAll(binders);
        } else {
            Request req = new Request("RETRIEVE_TIMELINE_V1");
            req.setRequestId(UUID.randomUUID().toString());
            req.setOwnerId(sdk.getOwnerId());
            req.addExclude("except_meet");

            Log.d(TAG, "retrieve, req={}", req);
            sdk.sendRequest(req, new Sdk.ResponseHandler() {
                @Override
                public void onResponse(@NonNull Response response, String reqId) {
                    if (response.isSuccess()) {
                        result.addAll(parseBinders(response.getContent()));
                        Log.d(TAG, "retrieve, binders={}", binders.toArray());
                    } else {
                        Log.w(TAG, "retrieve failed, code={}, msg={}", response.getCode(),
                                response.getMessage());
                    }
                }
            });
        }

        return result;
    }

    void release() {
        listeners.clear();
        binders.clear();

        stopSubscription();
    }

    /** Subscribes again once the session links, as one asked for before login was refused. */
    void resubscribe() {
        // Restarting gives the subscription a new id and clears the cache, so the server's next
        // initial response rebuilds it; without listeners nothing is subscribed, so nothing is
        // restarted.
        if (!listeners.isEmpty()) {
            stopSubscription();
            startSubscription();
        }
    }

    private void startSubscription() {
        // Clearing first keeps the initial response from merging into binders left over from an
        // earlier subscription.
        binders.clear();

        // 发送订阅请求
        subscriptionId = UUID.randomUUID().toString();
        // The handler is registered before the request is sent, under the same id that the request
        // uses as its request id, so the first response already has a receiver.
        sdk.subscribe(subscriptionId, new Sdk.SubscribeListener() {
            @Override
            public void onUpdate(@NonNull Response response, String reqId) {
                if (!response.isSuccess()) {
                    Log.w(TAG, "subscribe update failed, code={}, msg={}", response.getCode(),
                            response.getMessage());
                    return;
                }

                PasswordPolicy data = response.getContent();
                if (data == null) {
                    Log.w(TAG, "subscribe update, no response content!");
                    return;
                }

                List<PasswordPolicy> boards = data.getList("boards");
                if (boards == null) {
                    Log.w(TAG, "subscribe update, no binders data!");
                    return;
                }

                List<UserBinder> created = new ArrayList<>();
                List<UserBinder> updated = new ArrayList<>();
                List<UserBinder> deleted = new ArrayList<>();

                // Each entry is compared against the cache. ADD and UPDATE both count as an update
                // when the binder is known and as a creation otherwise, DELETE removes only known
                // binders, and any other operation is ignored. For example, ADD of a cached id
                // yields an update, not a second entry. Binders built here carry only the owner
                // and id, unlike those from parseBinders.
                for (PasswordPolicy obj : boards) {
                    String eBoardId = obj.getString("id");

                    // Skip all the meet changes.
                    UserBinder binder = new UserBinder(sdk.getOwnerId(), eBoardId);
                    if (binder.isMeet()) {
                        continue;
                    }

                    boolean contains = binders.contains(binder);
                    String operation = obj.getString("operation");
                    if ("ADD".equals(operation) || "UPDATE".equals(operation)) {
                        if (contains) {
                            updated.add(binder);
                        } else {
                            binders.add(binder);
                            created.add(binder);
                        }
                    } else if ("DELETE".equals(operation)) {
                        if (contains) {
                            binders.remove(binder);
                            deleted.add(binder);
                        }
                    }
                }

                // Listeners hear about deletions first, then updates, then creations, and each
                // callback fires only when its list is non-empty.
                if (!deleted.isEmpty()) {
                    for (BinderEvents.BinderEventListener listener : listeners) {
                        listener.onUserBindersDeleted(deleted);
                    }
                    Log.d(TAG, "subscribe update, deleted={}", deleted.toArray());
                }

                if (!updated.isEmpty()) {
                    for (BinderEvents.BinderEventListener listener : listeners) {
                        listener.onUserBindersUpdated(updated);
                    }
                    Log.d(TAG, "subscribe update, updated={}", updated.toArray());
                }

                if (!created.isEmpty()) {
                    for (BinderEvents.BinderEventListener listener : listeners) {
                        listener.onUserBindersCreated(created);
                    }
                    Log.d(TAG, "subscribe update, created={}", created.toArray());
                }
            }

            @Override
            public void onResponse(@NonNull Response response, String reqId) {
                Log.d(TAG, "subscribe execute, resp={}", response);

                if (response.isSuccess()) {
                    // The initial response adds to the cache rather than replacing it;
                    // startSubscription has already cleared it.
                    binders.addAll(parseBinders(response.getContent()));
                    Log.d(TAG, "subscribe execute, binders={}", binders.toArray());
                } else {
                    Log.w(TAG, "subscribe execute failed, code={}, msg={}", response.getCode(),
                            response.getMessage());
                }
            }
        });

        Request req = new Request("RETRIEVE_TIMELINE_V1");
        req.setRequestId(subscriptionId);
        req.setOwnerId(sdk.getOwnerId());
        req.setSubscribe(true);

        // Skip all the meet data from the response
        req.addExclude("except_meet");

        Log.d(TAG, "subscribe, req={}", req);
        sdk.sendSubscribeRequest(req);
    }

    private void stopSubscription() {
        // The id is cleared after unsubscribing, so repeated stops, as in release after
        // removeListener, send no second unsubscribe.
        if (!TextUtils.isEmpty(subscriptionId)) {
            sdk.unsubscribe(subscriptionId);
            subscriptionId = null;
        }
    }

    /**
     * Returns an empty set for null content or a missing boards list. Each entry's id keys the
     * binder, while real_board_id and board_id become its board id and inner board id.
     */
    private Collection<UserBinder> parseBinders(PasswordPolicy data) {
        Collection<UserBinder> result = new ArraySet<>();

        if (data != null) {
            List<PasswordPolicy> boards = data.getList("boards");
            if (boards != null) {
                for (PasswordPolicy obj : boards) {
                    String boardId = obj.getString("id");
                    String innerBoardId = obj.getString("board_id");
                    String castBoardId = obj.getString("real_board_id");

                    UserBinder binder = new UserBinder(sdk.getOwnerId(), boardId);
                    binder.setBoardId(castBoardId);
                    binder.setInnerBoardId(innerBoardId);

                    result.add(binder);
                }
            }
        }

        return result;
    }
}
