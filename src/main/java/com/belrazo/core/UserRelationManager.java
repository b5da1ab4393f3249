/*
 * Links relations supplied by a RelationsProvider to the binders that serve as their boards. It
 * owns a BinderSyncCache over the shared subscription for relation binders, and it listens for
 * relation changes so that per-relation listeners hear about changes and removals. Lookups run
 * both ways: from a relation to its binder through the cached binders, and from a binder to its
 * relation through the relations' user ids. Whether a binder counts as a relation depends on
 * whether the current user is internal or external. release drops all per-relation listeners and
 * both registrations.
 */
package com.belrazo.core;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.support.v4.util.ArraySet;

import com.belrazo.binder.model.api.ProfileInteractorImpl;
import com.belrazo.binder.model.entity.BinderDetail;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.ContactMember;
import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.util.CollectionUtils;
import com.belrazo.util.Log;

import java.util.Collection;

/**
 * Provide user relations info and the corresponding chat board (i.e. UserBinder)
 */
public final class UserRelationManager {
    static private final String TAG = "UserRelationManager";

    private final RelationsProvider relationsProvider;

    private final BinderSyncCache binderSyncCache;

    /**
     * Listeners are grouped per relation, keyed by ContactMember equality. An entry is removed
     * when its set becomes empty in removeListener, or when its relation is deleted.
     */
    private final ArrayMap<ContactMember, ArraySet<RelationListener>> listenersByRelation = new ArrayMap<>();
    private final SubscriptionListener<ContactMember> subscriptionListener = new SubscriptionListener<ContactMember>() {
        @Override
        public void onCreated(Collection<ContactMember> relations) {
            // New relations are only logged; per-relation listeners are told only about changes
            // and removals.
            Log.d(getTag(), "onRelationsCreated, " + CollectionUtils.describe(relations));
        }

        @Override
        public void onUpdated(Collection<ContactMember> relations) {
            Log.d(getTag(), "onRelationsUpdated, " + CollectionUtils.describe(relations));
            for (ContactMember relation : relations) {
                ArraySet<RelationListener> listeners = listenersByRelation.get(relation);
                if (listeners == null) {
                    continue;
                }

                for (RelationListener listener : listeners) {
                    listener.onRelationChanged(relation);
                }
            }

        }

        @Override
        public void onDeleted(Collection<ContactMember> relations) {
            Log.d(getTag(), "onRelationsDeleted, " + CollectionUtils.describe(relations));
            for (ContactMember relation : relations) {
                ArraySet<RelationListener> listeners = listenersByRelation.get(relation);
                if (listeners == null) {
                    continue;
                }

                for (RelationListener listener : listeners) {
                    listener.onRelationRemoved(relation);
                }

                // After a removed relation's listeners are told, its entry is dropped, so those
                // listeners hear nothing more about it unless they are added again.
                listenersByRelation.remove(relation);
            }
        }
    };

    static String getTag() {
        return TAG;
    }

    UserRelationManager(BinderSubscription subscription, RelationsProvider relationsProvider) {
        this.relationsProvider = relationsProvider;
        // Building the cache registers it with the subscription; only after that does this manager
        // start listening for relation changes.
        this.binderSyncCache = new BinderSyncCache(subscription);

        this.relationsProvider.addListener(subscriptionListener);
    }

    void release() {
        listenersByRelation.clear();

        relationsProvider.removeListener(subscriptionListener);

        binderSyncCache.release();
    }

    public void addListener(ContactMember relation, RelationListener listener) {
        // A null relation is accepted and logged as "null"; ArrayMap allows a null key, so
        // listeners can be stored under it.
        String relationName = (relation == null ? "null" : relation.toString());
        Log.d(TAG, "subscribeRelationUpdated(), userRelation: {}", relationName);

        ArraySet<RelationListener> listeners = listenersByRelation.get(relation);
        if (listeners == null) {
            listeners = new ArraySet<RelationListener>(4);
            listenersByRelation.put(relation, listeners);
        }

        listeners.add(listener);
    }

    public void removeListener(ContactMember relation, RelationListener listener) {
        ArraySet<RelationListener> listeners = listenersByRelation.get(relation);
        if (listeners != null) {
            listeners.remove(listener);

            if (listeners.isEmpty()) {
                listenersByRelation.remove(relation);
            }
        }
    }

    @Nullable
    public UserBinder findBinderForRelation(ContactMember relation) {
        // Because of these early returns, a binder is looked for only when the relation type is
        // non-zero and exactly one of the relation and the current user is internal.
        if (relation.getRelationType() == 0) {
            return null;
        }

        Contact currentUser = ProfileInteractorImpl.getInstance().getCurrentUser();
        boolean isInternalUser = currentUser.isInternalUser();
        if (relation.isInternalUser() == isInternalUser) {
            return null;
        }

        // Inactive binders, binders without the relation's user as a member, and binders with no
        // current member are skipped. An internal current user takes the first binder that
        // remains; an external one also needs the binder's current member to be the relation's
        // user.
        for (UserBinder binder : binderSyncCache.getBinders()) {
            if (binder.isInactive()) {
                continue;
            }

            if (!UserRelationManager.containsMember(binder, relation)) {
                continue;
            }

            Member member = binder.getCurrentMember();
            if (member == null) {
                continue;
            }

            if (isInternalUser || member.getUserId().equals(relation.getUserId())) {
                return binder;
            }
        }

        return null;
    }

    @Nullable
    public ContactMember findRelationByUserId(String userId) {
        // Returns the first relation whose user id equals the given one, or null when none does.
        for (ContactMember relation : relationsProvider.getRelations()) {
            if (relation.getUserId().equals(userId)) {
                return relation;
            }
        }

        return null;
    }

    @Nullable
    public ContactMember findRelationForBinder(UserBinder binder) {
        if (!isRelationBinder(binder)) {
            return null;
        }

        Contact relation;
        // An internal current user is matched to the board's first external member, and an
        // external one to the board's current member. That member's user id then selects the
        // relation.
        if (ProfileInteractorImpl.getInstance().getCurrentUser().isInternalUser()) {
            relation = findFirstExternalMember(binder);
        } else {
            relation = binder.getCurrentMember();
        }

        if (relation == null) {
            return null;
        }
        return findRelationByUserId(relation.getUserId());
    }

    @Nullable
    public ContactMember findRelationForBinder(BinderDetail binder) {
        // Follows the same steps as the UserBinder version, reading members from the BinderDetail
        // itself rather than from its board info.
        if (!isRelationBinder(binder)) {
            return null;
        }

        Contact relation;
        if (ProfileInteractorImpl.getInstance().getCurrentUser().isInternalUser()) {
            relation = findFirstExternalMember(binder);
        } else {
            relation = binder.getCurrentMember();
        }

        if (relation == null) {
            return null;
        }
        return findRelationByUserId(relation.getUserId());
    }

    static boolean isRelationBinder(UserBinder binder) {
        // Only binders flagged as relations qualify. For an external current user, the binder must
        // list that user as a member; otherwise its current member must exist and be active.
        if (!binder.isRelation()) {
            return false;
        }

        Contact currentUser = ProfileInteractorImpl.getInstance().getCurrentUser();
        if (currentUser.isExternalUser()) {
            return containsMember(binder, currentUser);
        } else {
            Member currentMember = binder.getCurrentMember();
            return (currentMember != null && currentMember.isActiveMember());
        }
    }

    static boolean isRelationBinder(BinderDetail binder) {
        if (!binder.isRelation()) {
            return false;
        }

        Contact currentUser = ProfileInteractorImpl.getInstance().getCurrentUser();
        if (currentUser.isExternalUser()) {
            return containsMember(binder, currentUser);
        } else {
            Member currentMember = binder.getCurrentMember();
            return (currentMember != null && currentMember.isActiveMember());
        }
    }

    private static boolean containsMember(@NonNull BinderDetail binder, @NonNull Contact contact) {
        // Matches by user id alone and returns on the first hit.
        for (Member member : binder.getMembers()) {
            if (member.getUserId().equals(contact.getUserId())) {
                return true;
            }
        }
        return false;
    }

    private static boolean containsMember(@NonNull UserBinder binder, @NonNull Contact contact) {
        for (Member member : binder.getBoardInfo().getMembers()) {
            if (member.getUserId().equals(contact.getUserId())) {
                return true;
            }
        }
        return false;
    }

    // Returns the first external member of the board
    @Nullable
    private static Member findFirstExternalMember(@NonNull UserBinder binder) {
        for (Member member : binder.getBoardInfo().getMembers()) {
            if (member.isExternalUser()) {
                return member;
            }
        }
        return null;
    }

    // Returns the first external member of the board
    @Nullable
    private static Member findFirstExternalMember(@NonNull BinderDetail binder) {
        for (Member member : binder.getMembers()) {
            if (member.isExternalUser()) {
                return member;
            }
        }
        return null;
    }

    public interface RelationListener {
        void onRelationChanged(ContactMember relation);
        void onRelationRemoved(ContactMember relation);
    }
}
