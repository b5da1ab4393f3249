/*
 * Holds the team chats together with a map of contacts keyed by board id, and setItemsAndMembers
 * replaces both at once. Each row reuses ProjectListAdapter's BinderHolder and row layout. The
 * cover shows the chat's contact when the map has one for its board id, and the plain binder cover
 * otherwise. A tap opens the chat through OpenChat using the row view's context, since the adapter
 * keeps no context of its own.
 */
package com.belrazo.mepsdk.binderlist;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.util.BinderNameFormatter;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.avatar.CoverAvatars;
import com.belrazo.mepsdk.domain.OpenChat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Rows of team chats (relation chats): the contact's cover with their presence, the chat's name
 * and unread count; a tapped row opens the conversation.
 */
class TeamMemberAdapter extends RecyclerView.Adapter<ProjectListAdapter.BinderHolder> {
    private final List<UserBinder> items = new ArrayList<>();
    /**
     * Keyed by board id, so each chat has at most one contact; the entries are copied in, so the
     * caller's map can change without affecting the rows.
     */
    private final Map<String, Contact> contacts = new HashMap<>();

    /** The chats and, by board id, the contact whose presence each shows. */
    void setItemsAndMembers(List<UserBinder> binders, Map<String, Contact> members) {
        items.clear();
        items.addAll(binders);
        contacts.clear();
        contacts.putAll(members);
        // Both collections are replaced before the single redraw, so no row is bound with new
        // chats and old contacts.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ProjectListAdapter.BinderHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mep_dashboard_binder_item, parent, false);
        return new ProjectListAdapter.BinderHolder(view);
    }

    @Override
    public void onBindViewHolder(ProjectListAdapter.BinderHolder holder, int position) {
        final UserBinder binder = items.get(position);
        // A missing key or a null value gives null here and falls back to the plain cover.
        Contact contact = contacts.get(binder.getBoardId());
        if (contact != null) {
            CoverAvatars.showBinderCoverWithPeer(holder.cover, binder, contact);
        } else {
            CoverAvatars.showBinderCover(holder.cover, binder, false);
        }
        holder.name.setText(BinderNameFormatter.format(binder));
        holder.unread.setUnreadCount(binder.getFeedUnreadCount());
        // The context comes from the tapped view because the adapter does not hold one.
        holder.itemView.setOnClickListener(v -> new OpenChat(v.getContext(), null).open(binder));
    }
}
