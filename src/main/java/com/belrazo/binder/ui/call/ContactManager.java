/*
 * Keeps one in-memory map of the current user's contacts, keyed by user id, and answers lookups by
 * id or phone number from it. subscribe clears any earlier subscription, then fills the map from
 * both the service's listener events and an initial subscribe call. addContact creates a relation
 * and caches the contact only once that succeeds.
 */
package com.belrazo.binder.ui.call;

import android.telephony.PhoneNumberUtils;

import com.belrazo.binder.model.BoardRequestClient;
import com.belrazo.binder.model.api.ApiBase;
import com.belrazo.binder.model.api.ContactsService;
import com.belrazo.binder.model.api.RelationManager;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.ContactMember;
import com.belrazo.binder.model.entity.SimpleContact;
import com.belrazo.sdk.common.impl.InteractorFactory;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The current user's contacts as calls need them: kept while subscribed, found by user id or by
 * phone number, and a user added as a contact.
 */
public final class ContactManager {
    private static final ContactManager INSTANCE = new ContactManager();
    /**
     * Insertion-ordered, so getByNumber scans contacts in the order they first arrived; re-putting
     * an existing id replaces its value without moving it.
     */
    private final Map<String, SimpleContact> contacts = new LinkedHashMap<>();
    private ContactsService service;

    public static ContactManager getInstance() {
        return INSTANCE;
    }

    /** Keeps the contacts, and their changes, until unsubscribe. */
    public void subscribe() {
        // Clears the previous service and the cached contacts, so a repeated subscribe does not
        // leave an older service feeding the map.
        unsubscribe();
        service = InteractorFactory.getInstance().makeUserContactsInteractor();
        service.init(BoardRequestClient.getSdk(), new ContactsService.Listener() {
            @Override
            public void onContactsLoaded(List<SimpleContact> list) {
                keep(list);
            }

            @Override
            public void onSimpleContactsUpdated(List<SimpleContact> list) {
                keep(list);
            }

            @Override
            public void onSimpleContactsRemoved(List<SimpleContact> list) {
                for (SimpleContact c : list) {
                    contacts.remove(c.getUserId());
                }
            }
        });
        service.subscribeContacts(new ApiBase.Callback<Collection<SimpleContact>>() {
            @Override
            public void onCompleted(Collection<SimpleContact> list) {
                keep(list);
            }

            // A failed subscribe call leaves the map to whatever the listener adds; nothing here
            // retries or reports it.
            @Override
            public void onError(int errorCode, String message) {
            }
        });
    }

    public void unsubscribe() {
        if (service != null) {
            service.cleanup();
            service = null;
        }
        contacts.clear();
    }

    private void keep(Collection<SimpleContact> list) {
        for (SimpleContact c : list) {
            // Keyed by user id, so a contact seen again overwrites its earlier entry instead of
            // being added twice.
            contacts.put(c.getUserId(), c);
        }
    }

    public Contact getByUserId(String userId) {
        // A null id returns null without looking up a null key.
        return userId == null ? null : contacts.get(userId);
    }

    /** The contact whose phone number is this one, however either is formatted. */
    public Contact getByNumber(String number) {
        for (SimpleContact c : contacts.values()) {
            // Contacts without a number are skipped; compare tolerates formatting differences, and
            // the first match in map order is returned.
            if (c.getPhoneNumber() != null && PhoneNumberUtils.compare(number, c.getPhoneNumber())) {
                return c;
            }
        }
        return null;
    }

    /** Makes the user a contact (a relation, invited by the user's email); the callback hears the contact. */
    public void addContact(final String userId, final ApiBase.Callback<SimpleContact> callback) {
        // Built locally from the current user's id and the target id; it is cached and handed to
        // the callback only after the relation succeeds, and an error leaves the map unchanged.
        final SimpleContact contact = new SimpleContact(BoardRequestClient.getSdk().getUserId(), userId);
        String email = new Contact(userId, "").getEmail();
        RelationManager relations = new RelationManager();
        relations.init(BoardRequestClient.getSdk(), null);
        relations.createRelation(null, null, email, null, new ApiBase.Callback<ContactMember>() {
            @Override
            public void onCompleted(ContactMember relation) {
                contacts.put(userId, contact);
                callback.onCompleted(contact);
            }

            @Override
            public void onError(int errorCode, String message) {
                callback.onError(errorCode, message);
            }
        });
    }
}
