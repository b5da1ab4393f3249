/*
 * Declares the contract between a contact list view and its presenter: the presenter loads, pages
 * and searches contacts, then drives the view through whole-list, append, remove and refresh
 * calls.
 */
package com.belrazo.mepsdk.contacts;

import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.ui.base.BaseView;
import com.belrazo.binder.ui.base.Presenter;

import java.util.List;

public interface ContactContract {
    interface ContactView extends BaseView {
        /**
         * The view gets these lists whole; contacts is the list to show.
         */
        void showContacts(List<? extends Contact> contacts);

        void showCollaborators(List<? extends Contact> contacts);

        void appendContacts(List<? extends Contact> contacts);

        void removeContacts(List<? extends Contact> contacts);

        void refreshContacts(List<? extends Contact> contacts);


        /**
         * Unlike the calls above, these take List<Contact>; the presenter passes collaborator
         * additions and removals, and clearMembers gets null.
         */
        void addMembers(List<Contact> contacts);
        void clearMembers(List<Contact> contacts);
        void removeMembers(List<Contact> contacts);
    }

    interface ContactPresenter extends Presenter<ContactView, Void> {
        void loadExternalContacts();
        void loadNextPage();

        void fetchAllContacts(ContactFilter.ContactType contactType);

        void syncContacts();

        void searchContacts(String keyword, ContactFilter.ContactType contactType);
        void loadSearchNextPage(String keyword);
        void setSearchMode(boolean isSearchMode);

        /**
         * Carries a single int; the presenter passes the number of relations whose status is 0.
         */
        public interface CountListener {
            void onCountChanged(int count);
        }
    }
}
