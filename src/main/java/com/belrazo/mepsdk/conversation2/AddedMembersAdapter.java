/*
 * Shows the contacts picked so far as a list of removable rows, each with avatar, name and an
 * optional external badge. Callers add and remove entries through addContact and removeContact,
 * and each call redraws the whole list. A row's remove button works through the row's own bound
 * contact. It first tells the optional controller to deselect that contact, then takes the contact
 * out of this list, then clears its selected flag.
 */
package com.belrazo.mepsdk.conversation2;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.mepsdk.SdkSettings;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.ui.util.ContactNameFormatter;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.selector.ContactListController;
import com.belrazo.mepsdk.util.PermissionUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AddedMembersAdapter extends RecyclerView.Adapter {

    /**
     * Insertion order is display order, and addContact does not filter out duplicates.
     */
    private List<ContactInfo> contacts = new ArrayList();

    /**
     * Optional; while it is null, the remove button only updates this list and the contact's flag.
     */
    private ContactListController contactController;

    @Override
    public AddedMemberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layoutResId = R.layout.added_member_item;
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
         return new AddedMemberViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final AddedMemberViewHolder contactViewHolder = (AddedMemberViewHolder) holder;

        contactViewHolder.bind(contacts.get(position));
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    public void setContactController(ContactListController contactSelector) {
        contactController = contactSelector;
    }

    public void addContact(ContactInfo contactInfo) {
        contacts.add(contactInfo);
        // Rebinds every row, not only the appended one.
        notifyDataSetChanged();
    }

    public void removeContact(ContactInfo contactInfo) {
        // When equals finds nothing, for example with a different ContactInfo object for the same
        // person, the list is scanned and only the first entry whose id or unique key matches is
        // removed. TextUtils.equals treats two nulls as equal, so null ids also match.
        if (!contacts.remove(contactInfo)) {
            Iterator it = contacts.iterator();

            while (it.hasNext()) {
                ContactInfo c2 = (ContactInfo) it.next();
                if (TextUtils.equals(c2.getId(), contactInfo.getId()) || TextUtils.equals(contactInfo.getUniqueKey(), c2.getUniqueKey())) {
                    it.remove();
                    break;
                }
            }
        }
        // Runs even when nothing was removed.
        notifyDataSetChanged();
    }


    /**
     * Non-static so onClick can reach the adapter's controller and removeContact.
     */
    class AddedMemberViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private MXAvatarImageView avatar;
        private TextView nameView;
        private ImageView removeButton;

        /**
         * Contact from the most recent bind; onClick acts on it.
         */
        private ContactInfo contact;

        public AddedMemberViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.iv_avatar);
            nameView = itemView.findViewById(R.id.tv_name);
            removeButton = itemView.findViewById(R.id.btn_remove);
            removeButton.setOnClickListener(this);
        }

        public void bind(ContactInfo contactInfo) {
            // Set first so a recycled holder's click targets its current row.
            contact = contactInfo;

            // bind name view
            nameView.setText(contactInfo.getName());

            Contact contact = contactInfo.getContact();
            // The else branch clears the badge a recycled row may still show.
            if (PermissionUtils.isExternalContact(contact)) {
                nameView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_external_badge, 0, 0, 0);
            } else {
                nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            // Skipped when getContact returns null, which leaves the avatar untouched.
            if (contact instanceof Contact) {
                String pictureUrl = ((Contact) contact).getPicture();
                avatar.setAvatar(pictureUrl, ContactNameFormatter.getAvatarText(contact));
                // The presence dot needs status 100 and presence enabled in SdkSettings.
                avatar.showPresence(contact.getPresenceStatus() == 100 && SdkSettings.isPresenceEnabled());
            }

        }

        @Override
        public void onClick(View v) {
            // Deselect in the controller first, then drop the row here, then clear the flag.
            if (contactController != null) {
                contactController.deselectContact(contact);
            }
            removeContact(contact);
            contact.setSelected(false);
        }
    }
}
