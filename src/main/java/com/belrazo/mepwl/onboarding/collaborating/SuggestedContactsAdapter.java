/*
 * RecyclerView adapter for the onboarding screen's suggested contacts. Each row shows the display
 * name, an external badge, a pending label, the avatar, a subtitle with fallbacks, and a round
 * icon for the private conversation state. The icon is a checkmark when a conversation exists and
 * a brand-tinted plus otherwise. Tapping the icon calls OnContactClickListener only when no
 * conversation exists yet. The caller fills the list with setItems and must then notify the
 * adapter itself.
 */
package com.belrazo.mepwl.onboarding.collaborating;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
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
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.AppConfig;
import com.belrazo.binder.ui.branding.BrandingManager;
import com.belrazo.binder.ui.util.ContactNameFormatter;
import com.belrazo.core.ConversationManager;
import com.belrazo.core.BelrazoCore;
import com.belrazo.mepsdk.avatar.CoverAvatars;
import com.belrazo.mepsdk.contacts.ItemHolder;
import com.belrazo.mepsdk.util.PermissionUtils;
import com.belrazo.mepsdk.widget.MXCoverView;
import com.belrazo.mepwl.R;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class SuggestedContactsAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * The adapter keeps its own list; setItems copies the given elements into it, so later changes
     * to the caller's list do not reach the adapter.
     */
    private List<ItemHolder> items = new ArrayList<>();
    private OnContactClickListener listener;

    public SuggestedContactsAdapter(Context context, OnContactClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setItems(List<ItemHolder> items) {
        this.items.clear();
        this.items.addAll(items);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createContactViewHolder(parent, viewType);
    }

    public ContactViewHolder createContactViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated with the parent but not attached to it, so that it gets layout
        // params; RecyclerView attaches it itself.
        View rootView = LayoutInflater.from(context).inflate(R.layout.mep_people_list_item, parent, false);
        return new ContactViewHolder(rootView, listener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // This cast holds because onCreateViewHolder only ever creates ContactViewHolder.
        bindViewHolder((ContactViewHolder)holder, position);
    }

    public void bindViewHolder(ContactViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The round icon is inflated once in the constructor, so every holder has one. The contact
     * field is replaced on each bind and is read by onClick.
     */
    public static class ContactViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ConstraintLayout rootView;
        ImageView externalIndicator;
        TextView titleView;
        TextView subtitleView;
        MXCoverView avatarView;
        CheckBox checkBox;
        TextView statusView;
        ViewStub extraStub;
        private final ImageView circleView;
        private final OnContactClickListener listener;
        Contact contact;

        public ContactViewHolder(View itemView, OnContactClickListener listener) {
            super(itemView);
            this.listener = listener;
            rootView = itemView.findViewById(R.id.rootview);
            externalIndicator = itemView.findViewById(R.id.external_indicator);
            titleView = itemView.findViewById(R.id.tv_title);
            subtitleView = itemView.findViewById(R.id.tv_subtitle);
            avatarView = itemView.findViewById(R.id.user_avatar);
            checkBox = itemView.findViewById(R.id.checkbox);
            checkBox.setVisibility(View.GONE);
            statusView = itemView.findViewById(R.id.tv_status);
            extraStub = itemView.findViewById(R.id.extra);
            // The stub is inflated at once so that circleView can be final and have its click
            // listener attached only once.
            extraStub.setLayoutResource(R.layout.partial_circle_view);
            circleView = (ImageView) extraStub.inflate();
            circleView.setOnClickListener(this);
        }

        public void bind(ItemHolder holder) {
            contact = holder.getItem();
            // Disabled items are dimmed to 0.3 alpha. Enabled ones must be reset to 1 because
            // holders are recycled from dimmed rows.
            if (holder.isEnabled()) {
                avatarView.setAlpha(1f);
                titleView.setAlpha(1f);
                subtitleView.setAlpha(1f);
            } else {
                avatarView.setAlpha(0.3f);
                titleView.setAlpha(0.3f);
                subtitleView.setAlpha(0.3f);
            }

            titleView.setText(ContactNameFormatter.getDisplayName(contact));
            externalIndicator.setVisibility((contact.isExternalUser() ? View.VISIBLE : View.GONE));
            boolean bPending = false;
            // A contact counts as pending only when it is a ContactMember with rank exactly 100. A
            // pending contact shows the status label and passes false to showPeerCover.
            if (contact instanceof ContactMember && ((ContactMember) contact).getRank() == 100) {
                bPending = true;
            }
            if (statusView != null) {
                statusView.setText(R.string.Pending);
                statusView.setVisibility(bPending ? View.VISIBLE : View.GONE);
            }
            CoverAvatars.showPeerCover(avatarView, contact, !bPending);

            String subtitle = contact.getTitle();
            String displayId = contact.getDisplayId();
            // The subtitle falls back in order: title, then displayId for an internal contact that
            // has one, then email. An external contact with no title therefore shows its email
            // even when it has a display id.
            if (TextUtils.isEmpty(subtitle)) {
                if (PermissionUtils.isInternalContact(contact) && !TextUtils.isEmpty(displayId)) {
                    subtitle = displayId;
                } else {
                    subtitle = contact.getEmail();
                }
            }

            if (!TextUtils.isEmpty(subtitle)) {
                subtitleView.setVisibility(View.VISIBLE);
                subtitleView.setText(subtitle);
            } else {
                // An empty subtitle still keeps the view visible and shows "-", so the row's
                // layout stays the same.
                subtitleView.setVisibility(View.VISIBLE);
                subtitleView.setText("-");
            }

            // The icon logic matches ContactPickerFragment's: a checkmark for an existing
            // conversation, otherwise the plus with both layers brand-tinted and the background at
            // alpha 0x13. With no manager, the recycled icon is left as it was.
            ConversationManager manager = BelrazoCore.getInstance().getConversationManager();
            if (manager != null) {
                UserBinder chat = manager.getPrivateConversation(contact.getUserId());
                if (chat != null) {
                    circleView.setImageResource(R.drawable.ic_circle_checkmark);
                } else {
                    LayerDrawable icon = (LayerDrawable)AppConfig.getDrawable(R.drawable.ic_circle_plus);
                    Drawable background = icon.getDrawable(0);
                    if (background != null) {
                        background.setColorFilter(BrandingManager.getInstance().getBrandColor(), PorterDuff.Mode.MULTIPLY);
                        background.setAlpha(0x13);
                    }
                    Drawable foreground = icon.getDrawable(1);
                    if (foreground != null) {
                        foreground.setColorFilter(BrandingManager.getInstance().getBrandColor(), PorterDuff.Mode.MULTIPLY);
                    }
                    circleView.setImageDrawable(icon);
                }
            }
        }

        @Override
        public void onClick(View view) {
            // The conversation is looked up again at click time rather than read from the icon, so
            // tapping a row that already has a chat does nothing.
            if (view.getId() == R.id.extra) {
                ConversationManager manager = BelrazoCore.getInstance().getConversationManager();
                if (manager != null) {
                    UserBinder chat = manager.getPrivateConversation(contact.getUserId());
                    Log.i("SuggestedContactsAdapter", "onClick: chat={}", chat);
                    if (listener != null) {
                        if (chat == null) {
                            listener.onContactClick(view, contact);
                        }
                    }
                }
            }
        }
    }

    /**
     * Implemented by StartCollaboratingFragment, which creates the private chat for the tapped
     * contact.
     */
    public interface OnContactClickListener {
        void onContactClick(View view, Contact contact);
    }
}
