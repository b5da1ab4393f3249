/*
 * Mirrors the current user's relations in a local list. The list is seeded by one full retrieval
 * and then kept current by the relation manager's add and remove callbacks. Each callback, and the
 * retrieval's answer, is passed on to every registered listener, the retrieval as an update.
 * getRelations hands out copies, so callers never hold the live list.
 */
package com.belrazo.core;

import android.support.v4.util.ArraySet;

import com.belrazo.binder.model.api.ApiBase;
import com.belrazo.binder.model.api.RelationManager;
import com.belrazo.binder.model.api.RelationService;
import com.belrazo.binder.model.entity.ContactMember;
import com.belrazo.isdk.Sdk;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * The current user's relations, kept subscribed; listeners hear every change.
 */
public final class RelationsProvider {
    private static final String TAG = "RelationsProvider";

    private final RelationManager relations = new RelationManager();
    /**
     * A set, so adding the same listener twice registers it once.
     */
    private final Set<SubscriptionListener<ContactMember>> listeners = new ArraySet<>();
    private final List<ContactMember> cache = new ArrayList<>();

    RelationsProvider(Sdk sdk) {
        // The change listener is registered before the retrieval starts.
        relations.init(sdk, new RelationService.RelationListener() {
            @Override
            public void onRelationsAdded(List<ContactMember> added) {
                for (ContactMember m : added) {
                    // A relation that is already present, by equals, is not added twice, but
                    // listeners still hear the whole added list.
                    if (!cache.contains(m)) {
                        cache.add(m);
                    }
                }
                // A copy is iterated, so a listener may remove itself during the call.
                for (SubscriptionListener<ContactMember> l : new ArrayList<>(listeners)) {
                    l.onCreated(added);
                }
            }

            @Override
            public void onRelationsUpdated(List<ContactMember> updated) {
                // The cached list is left as it is; only the listeners hear the update.
                for (SubscriptionListener<ContactMember> l : new ArrayList<>(listeners)) {
                    l.onUpdated(updated);
                }
            }

            @Override
            public void onRelationsRemoved(List<ContactMember> removed) {
                cache.removeAll(removed);
                for (SubscriptionListener<ContactMember> l : new ArrayList<>(listeners)) {
                    l.onDeleted(removed);
                }
            }
        });
        relations.retrieveRelations(new ApiBase.Callback<Collection<ContactMember>>() {
            @Override
            public void onCompleted(Collection<ContactMember> result) {
                // The full answer replaces whatever the add and remove callbacks had put in the
                // cache so far.
                cache.clear();
                cache.addAll(result);
                for (SubscriptionListener<ContactMember> l : new ArrayList<>(listeners)) {
                    l.onUpdated(result);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                // On failure the cache keeps only what the callbacks delivered, and no listener is
                // told.
                Log.w(TAG, "retrieveRelations: code={}, message={}", errorCode, message);
            }
        });
    }

    public void addListener(SubscriptionListener<ContactMember> listener) {
        listeners.add(listener);
    }

    public void removeListener(SubscriptionListener<ContactMember> listener) {
        listeners.remove(listener);
    }

    /** The relations known so far (all of them once the first answer arrived, told as an update). */
    public List<ContactMember> getRelations() {
        // A new list on each call, so changing it never touches the cache.
        return new ArrayList<>(cache);
    }

    void release() {
        // Listeners are dropped first, then the manager is released, and the cache is emptied
        // last, so getRelations returns an empty list afterwards.
        listeners.clear();
        relations.release();
        cache.clear();
    }
}
