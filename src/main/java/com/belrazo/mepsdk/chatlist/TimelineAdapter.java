/*
 * Turns a list of chat list items into two kinds of rows, chosen for each position by whether the
 * item is a meet, and routes each row's clicks to one ClickListener along with the row's wrapper.
 * The owner sets the item list and the selected position without any notify, so the owner must
 * refresh the list afterwards. clearSelection is the one call here that redraws by itself, and it
 * redraws only the formerly selected row. Rows are recycled, so every bind resets their
 * visibilities and click listeners.
 */
package com.belrazo.mepsdk.chatlist;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.avatar.CoverAvatars;
import com.belrazo.mepsdk.widget.MXCoverView;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the chat list: meets (with accept, decline, join and info actions) and chats (cover,
 * name, time and unread count). A long press opens the list's context menu; the row pressed last
 * stays highlighted until clearSelection.
 */
class TimelineAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Values returned by getItemViewType and read back in onCreateViewHolder to pick the layout.
     */
    private static final int TYPE_CHAT = 0;
    private static final int TYPE_MEET = 1;

    interface ClickListener {
        void onChatClicked(ChatWrapper chat);

        void onMeetAcceptClicked(MeetWrapper meet);

        void onMeetDeclineClicked(MeetWrapper meet);

        void onMeetJoinClicked(MeetWrapper meet);

        void onMeetInfoClicked(MeetWrapper meet);
    }

    private final Context context;
    /** Whether the list is split into Internal and Clients: the client badge shows then. */
    private final boolean showClientBadge;
    private final ClickListener listener;
    private final List<ChatListItem> items = new ArrayList<>();
    /**
     * Adapter position of the highlighted row, or NO_POSITION when none.
     */
    private int selectedPosition = RecyclerView.NO_POSITION;

    TimelineAdapter(Context context, boolean showClientBadge, ClickListener listener) {
        this.context = context;
        this.showClientBadge = showClientBadge;
        this.listener = listener;
    }

    ChatListItem getItem(int position) {
        return items.get(position);
    }

    /**
     * Copies the list, so later changes to the caller's list don't show here; no notify is sent.
     */
    void setItems(List<ChatListItem> items) {
        this.items.clear();
        this.items.addAll(items);
    }

    void setSelectedPosition(int position) {
        // Doesn't redraw; the highlight appears when the row is next bound.
        selectedPosition = position;
    }

    void clearSelection() {
        int old = selectedPosition;
        selectedPosition = RecyclerView.NO_POSITION;
        if (old != RecyclerView.NO_POSITION) {
            // Only the old row is redrawn, so its highlight goes away without rebinding the whole
            // list.
            notifyItemChanged(old);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).isMeet() ? TYPE_MEET : TYPE_CHAT;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_MEET) {
            return new MeetHolder(inflater.inflate(R.layout.mep_timeline_meet_item, parent, false));
        }
        return new ChatHolder(inflater.inflate(R.layout.mep_timeline_chat_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Set on every bind, since a recycled view may still carry the highlight of another
        // position.
        holder.itemView.setSelected(position == selectedPosition);
        // Casts by holder type, which came from isMeet; an item whose isMeet is true has to be a
        // MeetWrapper, and any other item a ChatWrapper.
        if (holder instanceof MeetHolder) {
            ((MeetHolder) holder).bind((MeetWrapper) items.get(position));
        } else {
            ((ChatHolder) holder).bind((ChatWrapper) items.get(position));
        }
    }

    private class ChatHolder extends RecyclerView.ViewHolder {
        final MXCoverView cover;
        final TextView name;
        final TextView time;
        final TextView unread;
        final View clientBadge;

        ChatHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.timeline_chat_cover);
            name = itemView.findViewById(R.id.timeline_chat_name);
            time = itemView.findViewById(R.id.timeline_chat_time);
            unread = itemView.findViewById(R.id.timeline_chat_unread);
            clientBadge = itemView.findViewById(R.id.timeline_chat_client);
            // Chat rows take long presses; meet rows are not made long-clickable here.
            itemView.setLongClickable(true);
        }

        void bind(final ChatWrapper chat) {
            CoverAvatars.showBinderCover(cover, chat.getBinder(), true);
            name.setText(chat.getDisplayName());
            time.setText(chat.getTimeText());
            int count = chat.getUnreadCount();
            // A count of zero or less hides the badge, and a count above 99 is capped, so 150
            // shows 99+.
            unread.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
            unread.setText(count > 99 ? "99+" : String.valueOf(count));
            // The badge shows only when the list is split and the chat is restricted.
            clientBadge.setVisibility(showClientBadge && chat.isRestricted() ? View.VISIBLE : View.GONE);
            // Reassigned on each bind so a recycled row reports the chat it now shows.
            itemView.setOnClickListener(v -> listener.onChatClicked(chat));
        }
    }

    private class MeetHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView host;
        final View accept;
        final View decline;
        final View join;
        final View info;

        MeetHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.timeline_meet_name);
            host = itemView.findViewById(R.id.timeline_meet_host);
            accept = itemView.findViewById(R.id.timeline_meet_accept);
            decline = itemView.findViewById(R.id.timeline_meet_decline);
            join = itemView.findViewById(R.id.timeline_meet_join);
            info = itemView.findViewById(R.id.timeline_meet_info);
        }

        /** An invitation offers accept and decline; a meet going on offers join. */
        void bind(final MeetWrapper meet) {
            name.setText(meet.getDisplayName());
            host.setText(context.getString(R.string.timeline_meet_host, meet.getHost()));
            // Accept and decline show together, and only for an invitation.
            accept.setVisibility(meet.isInvited() ? View.VISIBLE : View.GONE);
            decline.setVisibility(meet.isInvited() ? View.VISIBLE : View.GONE);
            // An invitation hides join even while the meet is going on.
            join.setVisibility(!meet.isInvited() && meet.isOngoing() ? View.VISIBLE : View.GONE);
            accept.setOnClickListener(v -> listener.onMeetAcceptClicked(meet));
            decline.setOnClickListener(v -> listener.onMeetDeclineClicked(meet));
            join.setOnClickListener(v -> listener.onMeetJoinClicked(meet));
            // Info has no visibility rule here, so its click is wired on every bind.
            info.setOnClickListener(v -> listener.onMeetInfoClicked(meet));
        }
    }
}
