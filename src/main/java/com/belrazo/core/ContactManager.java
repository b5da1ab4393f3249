package com.belrazo.core;

import com.belrazo.binder.model.entity.BinderDetail;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.ContactMember;
import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.entity.SimpleContact;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.isdk.Sdk;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The people the current user works with: the org's members, paged and searched through the
 * member cache, and the collaborators (relations).
 */
public final class ContactManager {

    public interface SearchCallback {
        void onSearchResults(List<Contact> users, boolean hasMore, long nextSequence);

        void onSearchError(int errorCode, String message);
    }

    private final RelationsProvider relations;
    private final OrgMemberCache members;
    private final ContactCache contacts;
    private SubscriptionListener<ContactMember> relationListener;

    ContactManager(Sdk sdk, RelationsProvider relations, GroupManager group) {
        this.relations = relations;
        this.members = new OrgMemberCache(sdk, group);
        this.contacts = new ContactCache(sdk);
    }

    /** True for a user the current user has a relation with. */
    public boolean isCollaborator(Contact contact) {
        return contact != null && getContactMember(contact.getUserId()) != null;
    }

    public boolean hasCollaborators() {
        return !relations.getRelations().isEmpty();
    }

    public List<ContactMember> getRelations() {
        return relations.getRelations();
    }

    /** The relations whose name or email holds the keyword (any case). */
    public List<ContactMember> searchRelations(String keyword) {
        List<ContactMember> found = new ArrayList<>();
        for (ContactMember m : relations.getRelations()) {
            if (matches(m, keyword)) {
                found.add(m);
            }
        }
        return found;
    }

    /**
     * The one listener of the relations' changes, in place of the one set before; null for none.
     */
    public void setRelationListener(SubscriptionListener<ContactMember> listener) {
        if (relationListener != null) {
            relations.removeListener(relationListener);
        }
        relationListener = listener;
        if (listener != null) {
            relations.addListener(listener);
        }
    }

    /**
     * The people the user met in boards and teams, as far as the contacts subscription (started
     * by the first contact listener) has delivered them.
     */
    public List<SimpleContact> getContacts() {
        return contacts.retrieve();
    }

    /** The contacts whose name or email holds the keyword (any case). */
    public List<SimpleContact> searchContacts(String keyword) {
        List<SimpleContact> found = new ArrayList<>();
        for (SimpleContact c : contacts.retrieve()) {
            if (matches(c, keyword)) {
                found.add(c);
            }
        }
        return found;
    }

    /** Hears the contacts being added, updated and removed. */
    @SuppressWarnings("unchecked")
    public void addContactListener(SubscriptionListener<? extends Contact> listener) {
        contacts.subscribe((SubscriptionListener<SimpleContact>) listener);
    }

    @SuppressWarnings("unchecked")
    public void removeContactListener(SubscriptionListener<? extends Contact> listener) {
        contacts.unsubscribe((SubscriptionListener<SimpleContact>) listener);
    }

    private static boolean matches(Contact contact, String keyword) {
        String k = keyword == null ? "" : keyword.toLowerCase(Locale.ROOT);
        String email = contact.getEmail() == null ? "" : contact.getEmail();
        return (contact.buildDisplayName() + " " + email).toLowerCase(Locale.ROOT).contains(k);
    }

    /** The relation with this user, or null. */
    public ContactMember getContactMember(String userId) {
        for (ContactMember m : relations.getRelations()) {
            if (userId != null && userId.equals(m.getUserId())) {
                return m;
            }
        }
        return null;
    }

    /** The other member of a board of two, or null. */
    public Member getPeer(UserBinder binder) {
        List<Member> members = binder.getMembers();
        if (members.size() != 2) {
            return null;
        }
        return members.get(0).isMyself() ? members.get(1) : members.get(0);
    }

    /** The members loaded so far (the first pages load once connected). */
    public void search(boolean includeRelation, SearchCallback callback) {
        members.deliverCached(includeRelation, callback);
    }

    /** Loads the page after startSequence (0 reloads from the start). */
    public void search(boolean includeRelation, long startSequence, SearchCallback callback) {
        members.loadPages(includeRelation, startSequence, callback);
    }

    /** Fetches one page, leaving the cache as it is. */
    public void search(boolean includeRelation, long startSequence, int pageSize, SearchCallback callback) {
        members.fetchPage(includeRelation, startSequence, pageSize, callback);
    }

    public void search(String keyword, boolean includeRelation, long startSequence, SearchCallback callback) {
        members.search(keyword, includeRelation, startSequence, callback);
    }

    void close() {
        members.close();
        contacts.reset();
    }

    /** Hears the relations being created, updated and deleted. */
    public void addListener(SubscriptionListener<ContactMember> listener) {
        relations.addListener(listener);
    }

    public void removeListener(SubscriptionListener<ContactMember> listener) {
        relations.removeListener(listener);
    }

    /** The relation (the other member) of a binder of two, or null when it is none. */
    public ContactMember getContactForBinder(UserBinder binder) {
        Member peer = getPeer(binder);
        return peer == null ? null : getContactMember(peer.getUserId());
    }

    /** A binder with a collaborator: its other member is a relation of the user. */
    public boolean isConnected(UserBinder binder) {
        return getContactForBinder(binder) != null;
    }

    public boolean hasCollaborators(UserBinder binder) {
        return isConnected(binder);
    }

    public boolean hasCollaborators(BinderDetail board) {
        Member peer = getPeer(board);
        return peer != null && getContactMember(peer.getUserId()) != null;
    }

    /** The other member of a board of two, or null. */
    public Member getPeer(BinderDetail board) {
        List<Member> members = board.getMembers();
        if (members.size() != 2) {
            return null;
        }
        return members.get(0).isMyself() ? members.get(1) : members.get(0);
    }
}
