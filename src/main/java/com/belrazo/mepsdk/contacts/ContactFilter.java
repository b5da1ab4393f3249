package com.belrazo.mepsdk.contacts;

/**
 * What a contact list shows: everyone, the org's own people, or its clients.
 */
public interface ContactFilter {

    enum ContactType {
        ALL,
        INTERNAL,
        EXTERNAL
    }
}
