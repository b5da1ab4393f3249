/*
 * Renders a flat RecyclerView list from two lists of wrapped contacts, a contacts list and a
 * suggested list, each preceded by a header row when it is non-empty. The setters only store data.
 * rebuildDisplayList merges the two lists into displayedItems, and getItemCount, getItemViewType
 * and onBindViewHolder all read that merged list. It runs when called directly or from the add,
 * remove, refresh and clearAll methods. Header rows are placeholder Contacts whose display name is
 * a marker string; they map to view type 1 and the title layout. A tap on a row either toggles its
 * selection or reports a click, depending on selectionMode, and each bound contact row is then
 * handed to the bound listener.
 */
package com.belrazo.mepsdk.contacts;

import android.content.Context;
import android.graphics.Color;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.ContactMember;
import com.belrazo.binder.model.entity.SequencedItem;
import com.belrazo.binder.ui.app.AppConfig;
import com.belrazo.binder.ui.branding.BrandingManager;
import com.belrazo.binder.ui.util.ContactNameFormatter;
import com.belrazo.core.BelrazoCore;
import com.belrazo.mepsdk.MeetSdkConfig;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.avatar.CoverAvatars;
import com.belrazo.mepsdk.util.PermissionUtils;
import com.belrazo.mepsdk.widget.MXCoverView;

import java.util.ArrayList;
import java.util.List;

public class ContactListAdapter extends RecyclerView.Adapter<ContactListAdapter.ContactViewHolder> {

    private Context context;
    private OnItemBoundListener viewHolderListener;
    private OnItemActionListener itemActionListener;
    /**
     * Only the value 1 turns on check boxes and tap-to-toggle. With -1 or any other value, a tap
     * reports onItemClicked instead.
     */
    private int selectionMode = -1;
    private List<ItemHolder> contacts = new ArrayList<ItemHolder>();
    private List<ItemHolder> suggested_contacts = new ArrayList<ItemHolder>();
    /**
     * The list the RecyclerView actually shows. rebuildDisplayList replaces it rather than
     * changing it, so any reference handed out earlier goes stale.
     */
    private List<ItemHolder> displayedItems = new ArrayList<>();
    private volatile Object lock = new Object();

    /**
     * A value of 2 drops the suggested section from the display list; any other value keeps it.
     */
    private int contactType = 1;

    public interface OnItemBoundListener {
        /**
         * Called at the end of binding each contact row, never for header rows, after the adapter
         * has set all of its own views. The listener can therefore override them or use the extra
         * stub.
         */
        void onItemBound(ContactViewHolder viewHolder, ItemHolder itemHolder);
    }

    public interface OnItemActionListener {
        void onItemClicked(ItemHolder itemHolder);

        void onItemChecked(ItemHolder itemHolder, boolean isChecked);
    }

    public static class ContactViewHolder extends RecyclerView.ViewHolder {

        ConstraintLayout rootView;
        TextView subtitleView;
        TextView titleView;
        MXCoverView avatarView;
        CheckBox checkBox;
        ImageView pendingStatusIcon;
        ViewStub extraStub;
        ImageView externalIndicator;

        final OnItemBoundListener viewHolderListener;

        /**
         * Looks up every child view by id. A layout without one of these ids leaves that field
         * null; for header rows, onBindViewHolder only touches titleView.
         */
        public ContactViewHolder(View itemView, final OnItemBoundListener listener) {
            super(itemView);

            this.viewHolderListener = listener;
            rootView = itemView.findViewById(R.id.rootview);
            externalIndicator = itemView.findViewById(R.id.external_indicator);
            titleView = itemView.findViewById(R.id.tv_title);
            subtitleView = itemView.findViewById(R.id.tv_subtitle);
            avatarView = itemView.findViewById(R.id.user_avatar);
            checkBox = itemView.findViewById(R.id.checkbox);
            pendingStatusIcon = itemView.findViewById(R.id.iv_status_pending);
            extraStub = itemView.findViewById(R.id.extra);
        }

        public CheckBox getCheckBox() {
            return checkBox;
        }

        public ViewStub getExtraStub() {
            return extraStub;
        }
    }


    public ContactListAdapter(Context context, OnItemBoundListener viewHolderListener) {
        this.context = context;
        this.viewHolderListener = viewHolderListener;
    }

    /**
     * Copies the list into the adapter's own list but does not change what is shown. Call
     * rebuildDisplayList afterwards for the change to appear.
     */
    public void setContacts(List<ItemHolder> contacts) {
        this.contacts.clear();
        this.contacts.addAll(contacts);
    }

    public void setSuggestedContacts(List<ItemHolder> contacts) {
        this.suggested_contacts.clear();
        this.suggested_contacts.addAll(contacts);
    }

    public void setSelectionMode(int selectionMode) {
        this.selectionMode = selectionMode;
    }

    public void setItemActionListener(OnItemActionListener listener) {
        this.itemActionListener = listener;
    }

    public void setContactType(int contactType) {
        this.contactType = contactType;
    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ContactViewHolder holder = null;
        // View type 1 comes from getItemViewType for the two header marker rows; every other type
        // gets the contact item layout.
        if (viewType == 1) {
            View vItem = LayoutInflater.from(this.context).inflate(R.layout.mep_people_list_title, parent, false);
            holder = new ContactViewHolder(vItem, viewHolderListener);
        } else {
            View vItem = LayoutInflater.from(context).inflate(R.layout.mep_people_list_item, parent, false);
            holder = new ContactViewHolder(vItem, viewHolderListener);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(ContactViewHolder holder, final int position) {

        final ItemHolder itemHolder = this.displayedItems.get(position);
        final Contact contact = itemHolder.getItem();

        // Header rows are recognised only by their marker display name, so any contact whose
        // display name equals one of these strings is drawn as a header.
        if (contact.getDisplayName().equals("type_my_contacts")) {
            holder.titleView.setText(AppConfig.getString(R.string.Your_Contacts));
        } else if (contact.getDisplayName().equals("type_suggested_contacts")) {
            holder.titleView.setText(AppConfig.getString(R.string.Suggested));
        } else {
            // Disabled items are still bound but dimmed to 30% opacity; their taps are ignored in
            // the click handlers below.
            if (itemHolder.isEnabled()) {
                holder.avatarView.setAlpha(1.0f);
                holder.titleView.setAlpha(1.0f);
                holder.subtitleView.setAlpha(1.0f);
            } else {
                holder.avatarView.setAlpha(0.3f);
                holder.titleView.setAlpha(0.3f);
                holder.subtitleView.setAlpha(0.3f);
            }
            holder.titleView.setText(ContactNameFormatter.format(contact));

            // selection mode 1 shows check boxes
            final boolean selectable = selectionMode == 1;

            final CheckBox checkBox = holder.checkBox;
            checkBox.setVisibility(selectable ? View.VISIBLE : View.GONE);
            if (selectable) {
                holder.checkBox.setChecked(itemHolder.isSelected());
                // A selected, enabled row gets the branding colour at alpha 26 of 255, about a 10%
                // tint. Rows are recycled, so the else branch must reset the background to white.
                if (itemHolder.isSelected() && itemHolder.isEnabled()) {
                    holder.rootView.setBackgroundColor(BrandingManager.getInstance().getBrandingColor());
                    holder.rootView.getBackground().setAlpha(26);
                } else {
                    holder.rootView.setBackgroundColor(Color.WHITE);
                }
                holder.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(!itemHolder.isEnabled())
                            return;
                        itemHolder.setSelected(!itemHolder.isSelected());
                        // Redraws just this row, so its check box and tint follow the new state
                        // before the listener is told.
                        notifyItemChanged(position);
                        if (itemActionListener != null) {
                            itemActionListener.onItemChecked(itemHolder, itemHolder.isSelected());
                        }
                    }
                });
            } else {
                holder.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(!itemHolder.isEnabled())
                            return;
                        if (itemActionListener != null) {
                            itemActionListener.onItemClicked(itemHolder);
                        }
                    }
                });
            }

            holder.externalIndicator.setVisibility(contact.isExternalUser() ? View.VISIBLE : View.GONE);


            // status 100 marks a pending invitation
            boolean isPending = false;
            ContactMember orgMember;
            // For a sequenced item, the pending status is looked up from the contact manager by
            // user id. A ContactMember carries its own status, and that check runs second, so it
            // wins for an object that is both.
            if (contact instanceof SequencedItem) {
                orgMember = BelrazoCore.getInstance().getContactManager().getContactMember(contact.getUserId());
                if (orgMember != null && orgMember.getStatus() == 100) {
                    isPending = true;
                }
            }
            if (contact instanceof ContactMember) {
                isPending = ((ContactMember) contact).getStatus() == 100;
            }

            if (holder.pendingStatusIcon != null) {
                // The pending icon shows only for pending contacts, and never in selection mode 1.
                holder.pendingStatusIcon.setVisibility((!isPending || selectionMode == 1) ? View.GONE : View.VISIBLE);
            }

            // Presence is hidden for pending invitations even when it is enabled in the SDK
            // config.
            boolean showPresence = MeetSdkConfig.isPresenceEnabled() && !isPending;
            CoverAvatars.showPeerCover(holder.avatarView, contact, showPresence);
            String title = contact.getTitle();
            String displayId = contact.getDisplayId();
            // Subtitle fallback order is the contact's title, then the display id for an internal
            // contact that has one, then the email. For example, an empty title on an internal
            // contact with display id "E42" gives "E42". A pending invitation then overrides
            // whatever was chosen.
            if (TextUtils.isEmpty(title)) {
                if (PermissionUtils.isInternalContact(contact) && !TextUtils.isEmpty(displayId)) {
                    title = displayId;
                } else {
                    title = contact.getEmail();
                }
            }
            if (isPending) {
                title = context.getString(R.string.Pending_Invitation);
            }
            // The subtitle is always made visible; an empty result shows a dash instead.
            if (!TextUtils.isEmpty(title)) {
                holder.subtitleView.setVisibility(View.VISIBLE);
                holder.subtitleView.setText(title);
            } else {
                holder.subtitleView.setVisibility(View.VISIBLE);
                holder.subtitleView.setText("-");
            }
            holder.checkBox.setEnabled(itemHolder.isEnabled());

            if (viewHolderListener != null) {
                viewHolderListener.onItemBound(holder, itemHolder);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 1 for the two header markers and 2 for contact rows; onCreateViewHolder only
        // tests for 1.
        if (this.displayedItems.get(position).getItem().getDisplayName().equals("type_my_contacts")
                || this.displayedItems.get(position).getItem().getDisplayName().equals("type_suggested_contacts"))
            return 1;
        return 2;
    }

    @Override
    public int getItemCount() {
        return displayedItems.size();
    }

    public void rebuildDisplayList() {
        // Builds the new list separately, swaps it in whole, then notifies once. Example: 3
        // contacts and 2 suggested with contactType 1 give 7 rows (header, 3 contacts, header, 2
        // suggested). With contactType 2, only the first 4 rows remain. An empty section gets no
        // header.
        List<ItemHolder> tempList = new ArrayList<>();
        if (this.contacts != null && this.contacts.size() > 0) {
            tempList.add(ItemHolder.wrap(new Contact("type_my_contacts", "type_my_contacts")));
            tempList.addAll(this.contacts);
        }
        if (contactType != 2 &&
                this.suggested_contacts != null && this.suggested_contacts.size() > 0) {
            tempList.add(ItemHolder.wrap(new Contact("type_suggested_contacts", "type_suggested_contacts")));
            tempList.addAll(this.suggested_contacts);
        }
        displayedItems = tempList;
        notifyDataSetChanged();
    }

    public void addSuggestedContacts(List<ItemHolder> sugContacts) {
        suggested_contacts.addAll(sugContacts);
        rebuildDisplayList();
    }

    public void removeSuggestedContacts(List<ItemHolder> sugContacts) {
        // removeAll matches by ItemHolder.equals, so only entries equal to the passed holders are
        // dropped.
        suggested_contacts.removeAll(sugContacts);
        this.notifyDataSetChanged();
        rebuildDisplayList();
    }

    public void addContacts(List<ItemHolder> addContacts) {
        contacts.addAll(addContacts);
        rebuildDisplayList();
    }

    public void removeContacts(List<ItemHolder> removeContacts) {
        contacts.removeAll(removeContacts);
        rebuildDisplayList();
    }

    public void refresh() {
        rebuildDisplayList();
    }

    /**
     * Empties both sections and rebuilds, leaving an empty display list and an item count of zero.
     */
    public void clearAll() {
        if (contacts != null) {
            contacts.clear();
        }
        if (suggested_contacts != null) {
            suggested_contacts.clear();
        }
        rebuildDisplayList();
    }

    /**
     * Returns the current list itself, not a copy; the next rebuild replaces it.
     */
    public List<ItemHolder> getDisplayedItems() {
        return this.displayedItems;
    }
}
