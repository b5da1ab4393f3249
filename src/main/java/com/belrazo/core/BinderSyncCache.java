/*
 * Narrows the shared BinderSubscription to binders that UserRelationManager.isRelationBinder
 * accepts, keeping its own filtered set and passing the filtered changes on to its listeners. The
 * constructor seeds the set from the subscription's current binders and then registers as a
 * subscription listener, which starts the subscription if no other listener exists. release
 * unregisters it and empties both sets.
 */
package com.belrazo.core;

import android.support.annotation.NonNull;
import android.support.v4.util.ArraySet;

import com.belrazo.binder.model.api.BinderEvents;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

final class BinderSyncCache {
    private static final String TAG = "BinderSyncCache";

    // 订阅的用户相关会话的实例
    private final BinderSubscription subscription;

    // 用户相关的最新会话列表
    private final Set<UserBinder> binders;

    // 会话变更侦听器
    private final Set<BinderEvents.BinderEventListener> listeners = new ArraySet<>(4);

    /**
     * Shares the given {@link BinderSubscription} instead of opening a new subscription.
     */
    BinderSyncCache(BinderSubscription subscription) {
        this.subscription = subscription;

        Collection<UserBinder> validBinders = filterValid(subscription.getBinders());
        // Capacity is twice the filtered count plus one, so ten relation binders give an initial
        // capacity of 21.
        int initialCapacity = 2 * validBinders.size() + 1;
        binders = new ArraySet<>(initialCapacity);
        binders.addAll(validBinders);

        // eventListener is a field initializer, which runs before this constructor body, so it is
        // already non-null here even though it is declared further down.
        subscription.addListener(eventListener);
    }

    @NonNull
    Collection<UserBinder> getBinders() {
        // Callers get a copy, so changing the returned list does not touch the cache.
        return new ArrayList<>(binders);
    }

    void release() {
        subscription.removeListener(eventListener);

        listeners.clear();
        binders.clear();
    }

    private Collection<UserBinder> filterValid(@NonNull Collection<UserBinder> binders) {
        Collection<UserBinder> validBinders = new ArrayList<>(binders.size());

        for (UserBinder binder : binders) {
            if (UserRelationManager.isRelationBinder(binder)) {
                validBinders.add(binder);
            }
        }

        return validBinders;
    }

    /**
     * Created and updated batches share handleChanges because a binder's relation status is
     * checked again on every change. Deletions need no check and only drop binders this cache
     * holds, reporting just those.
     */
    private final BinderEvents.BinderEventListener eventListener = new BinderEvents.BinderEventListener() {
        @Override
        public void onUserBindersCreated(List<UserBinder> userBinders) {
            handleChanges(userBinders);
        }

        @Override
        public void onUserBindersUpdated(List<UserBinder> userBinders) {
            handleChanges(userBinders);
        }

        @Override
        public void onUserBindersDeleted(List<UserBinder> deletedBinders) {
            List<UserBinder> deleted = new ArrayList<>(4);

            for (UserBinder binder : deletedBinders) {
                if (binders.contains(binder)) {
                    binders.remove(binder);
                    deleted.add(binder);
                }
            }

            if (!deleted.isEmpty()) {
                for (BinderEvents.BinderEventListener listener : listeners) {
                    listener.onUserBindersDeleted(deleted);
                }
                Log.d(TAG, "subscribe update, deleted={}", deleted.toArray());
            }
        }

        private void handleChanges(List<UserBinder> changedBinders) {
            List<UserBinder> created = new ArrayList<>(4);
            List<UserBinder> updated = new ArrayList<>(4);
            List<UserBinder> deleted = new ArrayList<>(4);

            // A relation binder counts as an update if it is cached and as a creation otherwise. A
            // binder that is not a relation is dropped and reported as deleted only if it was
            // cached. For example, for an internal current user, an update to a cached binder
            // whose current member is no longer active arrives here as a deletion.
            for (UserBinder binder : changedBinders) {
                boolean isRelation = UserRelationManager.isRelationBinder(binder);
                boolean contains = binders.contains(binder);

                if (isRelation) {
                    if (contains) {
                        updated.add(binder);
                    } else {
                        binders.add(binder);
                        created.add(binder);
                    }
                } else {
                    if (contains) {
                        binders.remove(binder);
                        deleted.add(binder);
                    }
                }
            }

            // Notifications follow the subscription's order: deletions, then updates, then
            // creations.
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
    };
}
