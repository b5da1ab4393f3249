package com.belrazo.mepsdk.contacts;

import android.os.Bundle;

/**
 * The contact list's search state (keyword and search mode), kept across re-creation.
 */
final class ContactsFragmentState {

    static final class Saver {
        private static final String KEYWORD = "contacts_keyword";
        private static final String SEARCH_MODE = "contacts_search_mode";

        static void save(ContactsFragment fragment, Bundle outState) {
            outState.putString(KEYWORD, fragment.keyword);
            outState.putBoolean(SEARCH_MODE, fragment.searchMode);
        }

        /** Does nothing on a first start (no saved state). */
        static void restore(ContactsFragment fragment, Bundle savedState) {
            if (savedState != null) {
                fragment.keyword = savedState.getString(KEYWORD, "");
                fragment.searchMode = savedState.getBoolean(SEARCH_MODE);
            }
        }

        private Saver() {
        }
    }

    private ContactsFragmentState() {
    }
}
