/*
 * Contact list fragment used as a picker. It keeps the user's picks in selectedMembers, marks
 * invited and already picked contacts in each set of search results, and reports each click or
 * check to a SelectorListener as a ContactInfo. The choice mode comes from the fragment arguments:
 * in mode 0 a change keeps only the item just changed, and getSelectedContacts returns picks only
 * in mode 1. Invited members are read in onCreate, so setSearchResults marks them only after
 * onCreate has run.
 */
package com.belrazo.mepsdk.selector;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.InvitedMember;
import com.belrazo.mepsdk.contacts.ContactsFragment;
import com.belrazo.mepsdk.contacts.ItemHolder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.parceler.Parcels;

public class ContactSelectFragment extends ContactsFragment implements ContactListController {
    public static final String TAG = "ContactSelectFragment";
    private ContactListController.SelectorListener listener;
    private List<Contact> selectedMembers = new ArrayList();
    /**
     * Entries unwrapped from the "extra_invited_members" argument; only InvitedMember entries are
     * matched in setSearchResults. Null when that argument is absent.
     */
    private List<Object> invitedMembers = null;

    /**
     * Writes choice mode and contact type into the caller's bundle, or into a new one when null,
     * and sets that bundle as the arguments.
     */
    public static Fragment newInstance(Bundle args, int choiceMode, int contactType) {
        if (args == null) {
            args = new Bundle();
        }

        Fragment fragment = new ContactSelectFragment();
        args.putInt("choiceMode", choiceMode);
        args.putInt("contact_type", contactType);
        fragment.setArguments(args);
        return fragment;
    }

    public static Fragment newInstance(int choiceMode, int contactType) {
        Fragment fragment = new ContactSelectFragment();
        Bundle args = new Bundle();
        args.putInt("choiceMode", choiceMode);
        args.putInt("contact_type", contactType);
        fragment.setArguments(args);
        return fragment;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = super.getArguments();
        if (args != null) {
            Parcelable parcelable;
            if (args.containsKey("extra_invited_members")) {
                parcelable = args.getParcelable("extra_invited_members");
                this.invitedMembers = (List) Parcels.unwrap(parcelable);
            }
        }
    }

    public int getChoiceMode() {
        Bundle args = super.getArguments();
        // Yields -1 when there are no arguments or no choiceMode key, which matches neither mode 0
        // nor mode 1.
        return args == null ? -1 : args.getInt("choiceMode", -1);
    }

    /**
     * Returns a new list that stays empty unless choice mode is 1 and something is picked.
     */
    public List<ContactInfo> getSelectedContacts() {
        ArrayList result = new ArrayList();
        if (this.getChoiceMode() == 1) {
            if (this.selectedMembers != null && !this.selectedMembers.isEmpty()) {
                Iterator iterator = this.selectedMembers.iterator();

                while (iterator.hasNext()) {
                    Contact c = (Contact) iterator.next();
                    ContactInfo contact = ContactInfo.from(c);
                    result.add(contact);
                }

                return result;
            }
        }

        return result;
    }

    public void setListener(ContactListController.SelectorListener listener) {
        this.listener = listener;
    }

    /** Shows the list's progress while the host works on the picks (creating a chat, ...). */
    public void setLoading(boolean isLoading) {
        if (isLoading) {
            showProgress();
        } else {
            hideProgress();
        }
    }

    /**
     * First removes the contact by equals. If that fails, it removes the first pick that is the
     * same object or whose user id equals the info's id. It then unchecks every displayed row
     * holding that object or its user id, and redraws the list. getData() must return a Contact.
     */
    public void deselectContact(ContactInfo contactInfo) {
        if (this.selectedMembers != null) {
            Contact contact = (Contact) contactInfo.getData();
            if (!this.selectedMembers.remove(contact)) {
                Iterator iterator = this.selectedMembers.iterator();

                while (iterator.hasNext()) {
                    Contact selected = (Contact) iterator.next();
                    if (selected == contact || TextUtils.equals(contactInfo.getId(), selected.getUserId())) {
                        iterator.remove();
                        break;
                    }
                }
            }

            if (this.adapter != null) {
                for (ItemHolder itemHolder : this.adapter.getDisplayedItems()) {
                    if (itemHolder.getItem() != contact && !TextUtils.equals(itemHolder.getItem().getUserId(), contact.getUserId())) {
                        continue;
                    }
                    itemHolder.setSelected(false);
                }
            }
        }

        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }

    }

    /**
     * Disabled rows, such as invited contacts, are ignored. Otherwise the row's current flag is
     * reported without touching selectedMembers.
     */
    public void onItemClicked(ItemHolder itemHolder) {
        if (!itemHolder.isEnabled()) {
            return;
        }

        if (listener != null) {
            ContactInfo<Contact> contact = ContactInfo.from(itemHolder.getItem());
            contact.setSelected(itemHolder.isSelected());
            listener.onSelectionChanged(contact);
        }
    }

    /**
     * selectedMembers follows the holder's isSelected flag before the change is reported.
     */
    public void onItemChecked(ItemHolder itemHolder, boolean checked) {
        this.handleContactChange(itemHolder);
        if (listener != null) {
            ContactInfo<Contact> contact = ContactInfo.from(itemHolder.getItem());
            contact.setSelected(itemHolder.isSelected());
            listener.onSelectionChanged(contact);
        }

    }

    private void handleContactChange(ItemHolder itemHolder) {
        this.updateSelection(itemHolder);
    }

    /**
     * Adds or removes the row's contact by its selected flag. In choice mode 0 it then drops every
     * other pick by identity and unchecks displayed rows holding it or sharing its user id. For
     * example, with A picked, checking B leaves only B and unchecks A's row. Nothing happens
     * without an adapter.
     */
    private void updateSelection(ItemHolder itemHolder) {
        if (this.adapter != null && itemHolder != null) {
            if (itemHolder.isSelected()) {
                this.selectedMembers.add((Contact) itemHolder.getItem());
            } else {
                this.selectedMembers.remove((Contact) itemHolder.getItem());
            }

            if (this.getChoiceMode() == 0) {
                Iterator iterator = this.selectedMembers.iterator();

                while (iterator.hasNext()) {
                    Contact crt = (Contact) iterator.next();
                    if (crt == (Contact) itemHolder.getItem()) {
                        continue;
                    }
                    iterator.remove();
                    for (ItemHolder holder : this.adapter.getDisplayedItems()) {
                        if (holder != itemHolder && (holder.getItem() == crt || TextUtils.equals(holder.getItem().getUserId(), crt.getUserId()))) {
                            holder.setSelected(false);
                        }
                    }
                }
            }

            this.adapter.notifyDataSetChanged();
        }

    }

    /**
     * Marks each result against working copies of the invitations and picks. A result matching an
     * invited member, by the same object or user id, becomes selected and disabled; one matching a
     * pick becomes selected. Matched entries leave the copies, so each marks at most one result,
     * and the outer loop runs once. Contacts whose hasSocial() is true are disabled.
     */
    public void setSearchResults(List<ItemHolder> searchResults) {
        List invitations = this.invitedMembers != null ? new ArrayList(this.invitedMembers) : new ArrayList();
        List members = new ArrayList(this.selectedMembers);
        Iterator resultIterator = searchResults.iterator();

        while (true) {
            while (resultIterator.hasNext()) {
                ItemHolder result = (ItemHolder) resultIterator.next();
                Contact contact = (Contact) result.getItem();
                Iterator iterator = ((List) invitations).iterator();

                while (iterator.hasNext()) {
                    Object invitation = iterator.next();
                    if (invitation instanceof InvitedMember) {
                        Contact invitedCollaborator = ((InvitedMember) invitation).getContact();
                        // Invited contacts are shown selected and disabled so they cannot be
                        // toggled. Entries that are not InvitedMember are dropped from the copy
                        // the first time it is scanned.
                        if (contact == invitedCollaborator || TextUtils.equals(contact.getUserId(), invitedCollaborator.getUserId())) {
                            result.setSelected(true);
                            result.setEnabled(false);
                            iterator.remove();
                        }
                    } else {
                        iterator.remove();
                    }
                }

                iterator = members.iterator();

                while (iterator.hasNext()) {
                    Contact c = (Contact) iterator.next();
                    if (contact == c || TextUtils.equals(contact.getUserId(), c.getUserId())) {
                        result.setSelected(true);
                        iterator.remove();
                    }
                }

                if (contact.hasSocial()) {
                    result.setEnabled(false);
                }
            }

            return;
        }
    }
}
