/*
 * Binds a caller-supplied list of ContactInfo to rows showing a cover avatar, display name,
 * external badge, pending icon, subtitle and an admin-only external indicator. The adapter keeps
 * the list reference it is given and reads it on every count and bind. Each bind works out a
 * pending state, then picks a subtitle from the contact's fields, and pending replaces whatever
 * subtitle was picked.
 */
package com.belrazo.mepsdk.conversation2;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.model.api.ProfileInteractorImpl;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.ContactMember;
import com.belrazo.binder.model.entity.SequencedItem;
import com.belrazo.binder.ui.config.FeatureToggles;
import com.belrazo.binder.ui.util.ContactNameFormatter;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.core.BelrazoCore;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.avatar.CoverAvatars;
import com.belrazo.mepsdk.util.PermissionUtils;
import com.belrazo.mepsdk.widget.MXCoverView;

import java.util.List;

public class ContactListAdapter extends RecyclerView.Adapter {

    /**
     * Used to read the pending-invitation string.
     */
    private Context context;
    /**
     * Stored as given and not copied, so caller changes appear after a notify; a null list shows
     * zero rows.
     */
    private List<ContactInfo> contacts;
    /**
     * Starts false; while false, the subtitle falls back to company, then unique id, then email.
     */
    private boolean showDetails = false;

    public ContactListAdapter(Context context, List<ContactInfo> contacts) {
        this.context = context;
        this.contacts = contacts;
    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.create_project_list_item, parent, false);
        return new ContactViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ContactViewHolder contactViewHolder = (ContactViewHolder) holder;

        contactViewHolder.bind(contacts.get(position), position);
    }

    @Override
    public int getItemCount() {
        return contacts != null ? contacts.size() : 0;
    }


    class ContactViewHolder extends RecyclerView.ViewHolder {

        MXCoverView avatar;
        TextView title;
        TextView subtitle;
        ConstraintLayout layout;
        ImageView pendingIcon;
        ImageView externalIndicator;

        public ContactViewHolder(View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.contact_list_layout);
            avatar = itemView.findViewById(R.id.user_avatar);
            title = itemView.findViewById(R.id.tv_title);
            subtitle = itemView.findViewById(R.id.tv_subtitle);
            externalIndicator = itemView.findViewById(R.id.external_indicator);
            pendingIcon = itemView.findViewById(R.id.iv_status_pending);
        }

        public void bind(ContactInfo contactInfo, int pos) {
            // Reset on every bind so a recycled row does not keep an earlier row's pending state.
            boolean pending = false;
            Contact contact = contactInfo.getContact();

            // bind avatar view
            CoverAvatars.showPeerCover(avatar, contact, true);

            // bind title view
            title.setText(ContactNameFormatter.getDisplayName(contact));

            if (PermissionUtils.isExternalContact(contact)) {
                title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_external_badge, 0, 0, 0);
            } else {
                title.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }

            // check if contact is in pending status (status 100)
            if (contact instanceof SequencedItem) {
                // A SequencedItem is pending when the core contact manager's member record for its
                // user id has status 100.
                ContactMember member = BelrazoCore.getInstance().getContactManager().getContactMember(contact.getUserId());
                if (member != null && member.getStatus() == 100) {
                    pending = true;
                }
            }
            // A ContactMember's own status overrides the earlier lookup, in either direction.
            if (contact instanceof ContactMember) {
                pending = ((ContactMember) contact).getStatus() == 100;
            }
            // Layouts may omit the icon, so it is null-checked.
            if (pendingIcon != null) {
                pendingIcon.setVisibility(pending ? View.VISIBLE : View.GONE);
            }

            // bind sub title
            String subTitle = contact.getTitle();
            String company = contact.getGroupName();
            String jid = contact.getUniqueId();
            // Example with showDetails true, title "Engineer" and group "Sales": the subtitle
            // becomes "Engineer | Sales". With showDetails false and an empty group, an internal
            // contact gets its unique id and any other contact gets its email.
            if (showDetails && !TextUtils.isEmpty(subTitle) && !TextUtils.isEmpty(company)) {
                subTitle = String.format("%s | %s", subTitle, company);
            } else if (showDetails && !TextUtils.isEmpty(subTitle)) {
                subTitle = subTitle;
            } else if (!TextUtils.isEmpty(company)) {
                subTitle = company;
            } else if (PermissionUtils.isInternalContact(contact) && !TextUtils.isEmpty(jid)) {
                subTitle = jid;
            } else {
                subTitle = contact.getEmail();
            }
            // Pending wins over every subtitle branch above.
            if (pending) {
                subTitle = context.getString(R.string.Pending_Invitation);
            }

            // show the subtitle
            if (!TextUtils.isEmpty(subTitle)) {
                subtitle.setVisibility(View.VISIBLE);
                subtitle.setText(subTitle);
            } else {
                subtitle.setVisibility(View.GONE);
            }

            // show the external label
            if (ProfileInteractorImpl.getInstance().isAdmin()
                    && !contact.getOrgId().equals(ProfileInteractorImpl.getInstance().getOrgId())
                    && FeatureToggles.getInstance().getBoolean(R.bool.enable_external_indicator)
                    && externalIndicator != null) {
                // Shown only for an admin viewer, a contact from another org, the toggle on and
                // the view present; getOrgId must not be null because equals is called on it.
                externalIndicator.setVisibility(View.VISIBLE);
            } else if (externalIndicator != null) {
                // Hidden otherwise, which also resets recycled rows.
                externalIndicator.setVisibility(View.GONE);
            }
        }

    }


}
