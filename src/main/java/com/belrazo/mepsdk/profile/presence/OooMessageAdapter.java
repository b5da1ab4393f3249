/*
 * Lists out-of-office messages as single-choice rows with a radio button. The selection lives only
 * in the adapter: setItems sets it, a row click moves it, and the caller reads it back with
 * getSelectedItem instead of getting a callback. Edit and delete clicks go straight to the
 * listener with the row's item.
 */
package com.belrazo.mepsdk.profile.presence;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.belrazo.mepsdk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The out-of-office messages, one of them selected. A template row also offers edit and delete.
 */
class OooMessageAdapter extends RecyclerView.Adapter<OooMessageAdapter.MessageViewHolder> {

    interface Listener {
        void onEdit(OooMessageItem item);

        void onDelete(OooMessageItem item);
    }

    private final Listener listener;
    private final List<OooMessageItem> items = new ArrayList<>();
    /**
     * Position in items of the checked row.
     */
    private int selected;

    OooMessageAdapter(Listener listener) {
        this.listener = listener;
    }

    /** A selected position outside the list selects the first item. */
    void setItems(List<OooMessageItem> items, int selected) {
        this.items.clear();
        this.items.addAll(items);
        // For example, with three items a selected of 3 or -1 becomes 0.
        this.selected = selected >= 0 && selected < items.size() ? selected : 0;
        notifyDataSetChanged();
    }

    /**
     * Needs at least one item: with an empty list selected is 0 and get throws
     * IndexOutOfBoundsException.
     */
    OooMessageItem getSelectedItem() {
        return items.get(selected);
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MessageViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.mep_ooo_message_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final MessageViewHolder holder, int position) {
        final OooMessageItem item = items.get(position);
        holder.radio.setChecked(position == selected);
        holder.title.setText(item.title);
        holder.content.setText(item.content);
        // Presets cannot be edited or deleted, so their buttons take no space.
        holder.edit.setVisibility(item.isPreset() ? View.GONE : View.VISIBLE);
        holder.delete.setVisibility(item.isPreset() ? View.GONE : View.VISIBLE);
        // The position is read when the row is clicked, not captured at bind time, so it stays
        // right after rows move; the full refresh unchecks the old row.
        holder.itemView.setOnClickListener(v -> {
            selected = holder.getAdapterPosition();
            notifyDataSetChanged();
        });
        // item is captured at bind time, and rebinding a reused holder replaces these listeners.
        holder.edit.setOnClickListener(v -> listener.onEdit(item));
        holder.delete.setOnClickListener(v -> listener.onDelete(item));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class MessageViewHolder extends RecyclerView.ViewHolder {
        final RadioButton radio;
        final TextView title;
        final TextView content;
        final View edit;
        final View delete;

        MessageViewHolder(View itemView) {
            super(itemView);
            radio = itemView.findViewById(R.id.ooo_msg_item_radio);
            title = itemView.findViewById(R.id.ooo_msg_item_title);
            content = itemView.findViewById(R.id.ooo_msg_item_content);
            edit = itemView.findViewById(R.id.ooo_msg_item_edit);
            delete = itemView.findViewById(R.id.ooo_msg_item_delete);
        }
    }
}
