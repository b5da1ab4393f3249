package com.belrazo.mepsdk.selector;

import com.belrazo.binder.ui.vo.ContactInfo;

import java.util.List;

/**
 * A contact picker as its host drives it: the host hears each pick (or, for a picker that wraps
 * another, each change of its list), reads the picked contacts, can drop one again, and shows
 * progress and errors in it. A picker implements the members that fit it; getContacts and
 * getSelectedContacts read the same list, so it implements one of them.
 */
public interface ContactListController {

    interface SelectorListener {
        /** A contact was picked or unpicked; its isSelected tells which. */
        void onSelectionChanged(ContactInfo contact);
    }

    interface ContactListener {
        void onContactsChanged();

        void onContactAdded();
    }

    default void setListener(SelectorListener listener) {
    }

    default void setListener(ContactListener listener) {
    }

    default List<ContactInfo> getSelectedContacts() {
        return getContacts();
    }

    default List<ContactInfo> getContacts() {
        return getSelectedContacts();
    }

    default void deselectContact(ContactInfo contact) {
    }

    void setLoading(boolean isLoading);

    void showError(String error);
}
