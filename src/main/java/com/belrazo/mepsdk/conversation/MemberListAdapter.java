/*
 * Displays a list of Member objects in a RecyclerView, with one row layout for every position.
 * setMembers copies the given members into the adapter's own list and redraws all rows. bindMember
 * fills each row's name, subtitle, badges, dimming and avatar, and connects clicks to the optional
 * MemberActionListener. The listener must be set before rows are bound, or those rows get no click
 * handlers.
 */
package com.belrazo.mepsdk.conversation;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.model.entity.ContactMember;
import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.ui.app.AppConfig;
import com.belrazo.binder.ui.util.ContactNameFormatter;
import com.belrazo.core.BelrazoCore;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.SdkSettings;
import com.belrazo.mepsdk.avatar.CoverAvatars;
import com.belrazo.mepsdk.util.PermissionUtils;
import com.belrazo.mepsdk.widget.MXCoverView;

import java.util.ArrayList;
import java.util.List;

class MemberListAdapter extends RecyclerView.Adapter {

    /**
     * Owned by the adapter; callers' lists are copied in, so changes to a caller's list appear
     * only after setMembers is called again.
     */
    private List<Member> members = new ArrayList<>(0);

    private MemberActionListener listener;

    /**
     * When false, the external-contact badge is hidden for every row.
     */
    private final boolean showBadges;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createMemberHolder, the only holder factory here, returns a
        // MemberViewHolder for every view type.
        bindMember((MemberViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createMemberHolder(parent, viewType);
    }

    MemberListAdapter(boolean showBadges) {
        this.showBadges = showBadges;
    }

    void setMemberActionListener(MemberActionListener listener) {
        this.listener = listener;
    }

    public MemberViewHolder createMemberHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.mep_conversation_member_info, parent, false);
        MemberViewHolder holder = new MemberViewHolder(v);
        return holder;
    }

    class MemberViewHolder extends RecyclerView.ViewHolder {

        private MXCoverView avatar;
        private ImageView badge;
        private TextView name;
        private TextView title;
        private TextView status;
        private TextView owner;

        public MemberViewHolder(View itemView) {
            super(itemView);
            this.avatar = (MXCoverView) itemView.findViewById(R.id.conversation_member_avatar);
            this.badge = (ImageView) itemView.findViewById(R.id.conversation_member_badge);
            this.name = (TextView) itemView.findViewById(R.id.conversation_member_name);
            this.title = (TextView) itemView.findViewById(R.id.conversation_member_title);
            this.status = (TextView) itemView.findViewById(R.id.conversation_member_status);
            this.owner = (TextView) itemView.findViewById(R.id.conversation_member_owner);
        }
    }

    public void bindMember(MemberViewHolder holder, final int position) {

        final Member member = members.get(position);

        // Set on every bind, so a recycled row does not keep a badge from its previous member.
        holder.badge.setVisibility(showBadges && PermissionUtils.isExternalContact(member) ? View.VISIBLE : View.GONE);
        holder.name.setText(ContactNameFormatter.getMemberName(member));

        final ContactMember contactMember = BelrazoCore.getInstance().getUserRelationManager().findRelationByUserId(member.getUserId());
        // A relation with status 100 replaces the subtitle with the pending-invitation text,
        // whatever nameOrEmail ends up as.
        boolean isPending = contactMember != null && contactMember.getStatus() == 100;
        String nameOrEmail = member.getTitle();
        String phoneNumber = member.getPhoneNumber();
        // Subtitle precedence: "You" for the current user; otherwise the member title; if that is
        // empty, the phone number for an internal contact that has one; otherwise the email.
        if (member.isMyself()) {
            nameOrEmail = AppConfig.getString(R.string.You);
        } else if (TextUtils.isEmpty(nameOrEmail)) {
            if (PermissionUtils.isInternalContact(member) && !TextUtils.isEmpty(phoneNumber)) {
                nameOrEmail = phoneNumber;
            } else {
                nameOrEmail = member.getEmail();
            }
        }
        String title = isPending ? AppConfig.getString(R.string.Pending_Invitation) : nameOrEmail;
        holder.title.setText(title);
        // The status view is shown only when the member status is exactly 10.
        if (member.getStatus() == 10) {
            holder.status.setVisibility(View.VISIBLE);
        } else {
            holder.status.setVisibility(View.GONE);
        }

        if (listener != null) {
            // Each handler captures the member bound at this position; the long click returns
            // true, which consumes the event.
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    listener.onMemberLongClick(v, member);
                    return true;
                }
            });
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onMemberClick(member);
                }
            });
        }

        boolean active = true;
        // Disabled or deactivated rows are drawn at half alpha with the owner label hidden;
        // deactivation also replaces the subtitle set above, even a pending one.
        if (member.isDeactivated() || member.isDisabled()) {
            holder.itemView.setAlpha(0.5f);
            active = false;
            if (member.isDeactivated()) {
                holder.title.setText(AppConfig.getString(R.string.User_Deactivated));
            }
            holder.owner.setVisibility(View.GONE);
        } else {
            // Alpha is reset for active rows so that a recycled holder does not stay dimmed.
            holder.itemView.setAlpha(1.0f);
            if (member.isOwner()) {
                holder.owner.setVisibility(View.VISIBLE);
            } else {
                holder.owner.setVisibility(View.GONE);
            }
        }

        // The avatar presence badge appears only when presence is enabled in SdkSettings and the
        // member is active.
        boolean showAvatarBadge = SdkSettings.isPresenceEnabled() && active;
        CoverAvatars.showPeerCover(holder.avatar, member, showAvatarBadge);
    }

    @Override
    public int getItemCount() {
        return members.size();
    }

    void setMembers(List<Member> members) {
        this.members.clear();
        if (members != null) {
            this.members.addAll(members);
        }
        // Rebinds every row, since no finer change information is tracked.
        notifyDataSetChanged();
    }

    public interface MemberActionListener {

        void onMemberLongClick(View v, Member member);

        void onMemberClick(Member member);
    }
}
