/*
 * Holds a list of projects that setItems replaces as a whole, and binds each one into a
 * BinderHolder with its cover from CoverAvatars, its formatted name and its feed unread count. A
 * tap on a row builds an OpenChat on the adapter's context and opens that binder.
 * TeamMemberAdapter reuses BinderHolder, so the view ids read in BinderHolder tie both adapters to
 * the same row layout.
 */
package com.belrazo.mepsdk.binderlist;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.util.BinderNameFormatter;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.avatar.CoverAvatars;
import com.belrazo.mepsdk.domain.OpenChat;
import com.belrazo.mepsdk.widget.ExUnreadBadgeTextView;
import com.belrazo.mepsdk.widget.MXCoverView;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of projects (the user's chats that are not relations or meets): cover, name and unread
 * count; a tapped row opens the conversation.
 */
class ProjectListAdapter extends RecyclerView.Adapter<ProjectListAdapter.BinderHolder> {
    private final Context context;
    /**
     * The adapter's own list, so later changes to the caller's list do not show until setItems is
     * called again.
     */
    private final List<UserBinder> items = new ArrayList<>();

    ProjectListAdapter(Context context) {
        this.context = context;
    }

    void setItems(List<UserBinder> binders) {
        items.clear();
        // Order is kept exactly as given; any sorting or filtering is done by the caller.
        items.addAll(binders);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public BinderHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BinderHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.mep_dashboard_binder_item, parent, false));
    }

    @Override
    public void onBindViewHolder(BinderHolder holder, int position) {
        final UserBinder binder = items.get(position);
        CoverAvatars.showBinderCover(holder.cover, binder, false);
        holder.name.setText(BinderNameFormatter.format(binder));
        // The badge is set on every bind, so a recycled row never keeps the previous chat's count.
        holder.unread.setUnreadCount(binder.getFeedUnreadCount());
        // The captured binder is final per bind, so a recycled row opens the chat it currently
        // shows.
        holder.itemView.setOnClickListener(v -> new OpenChat(context, null).open(binder));
    }

    /**
     * Static and package-visible so that TeamMemberAdapter can build the same holder for the same
     * row layout.
     */
    static class BinderHolder extends RecyclerView.ViewHolder {
        final MXCoverView cover;
        final TextView name;
        final ExUnreadBadgeTextView unread;

        BinderHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.dashboard_binder_cover);
            name = itemView.findViewById(R.id.dashboard_binder_name);
            unread = itemView.findViewById(R.id.dashboard_binder_unread);
        }
    }
}
