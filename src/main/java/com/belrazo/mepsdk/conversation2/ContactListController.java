/*
 * A contract through which a host sets a change listener, pushes loading and error states, and
 * reads the contacts back.
 */
package com.belrazo.mepsdk.conversation2;

import com.belrazo.binder.ui.vo.ContactInfo;

import java.util.List;

public interface ContactListController {

    void setListener(ContactListener listener);
    void setLoading(boolean isLoading);
    void showError(String error);

    List<ContactInfo> getContacts();

    public interface ContactListener {
        void onContactsChanged();
        void onContactAdded();
    }

}
