package com.belrazo.binder.model.api;

import com.belrazo.binder.model.entity.SimpleContact;
import com.belrazo.isdk.Sdk;

import java.util.Collection;
import java.util.List;

/**
 * The current user's contacts: the people the user shares a relation, team or board with.
 */
public interface ContactsService extends ApiBase {

    interface Listener {
        void onContactsLoaded(List<SimpleContact> contacts);

        void onSimpleContactsUpdated(List<SimpleContact> contacts);

        void onSimpleContactsRemoved(List<SimpleContact> contacts);
    }

    void init(Sdk sdk, Listener listener);

    /** Delivers the contacts, then reports changes to the listener until cleanup. */
    void subscribeContacts(Callback<Collection<SimpleContact>> callback);

    /** Fetches the contacts once. */
    void retrieveContacts(Callback<Collection<SimpleContact>> callback);

    void cleanup();
}
