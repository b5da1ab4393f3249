/*
 * Shows the selectable statuses and checks the one matching the user's current status. setStatuses
 * copies the list and setOooStatus stores the current status, each followed by a full refresh.
 * Clicks on a row, its edit or its delete button are passed to the listener with that row's
 * status; the adapter never changes the checked row itself, so the check moves only when
 * setOooStatus is called again.
 */
package com.belrazo.mepsdk.profile.presence;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.model.api.OutOfOfficeStatus;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.widget.MXPresenceImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The statuses to pick from. The user's current status is checked; a template row also offers
 * edit and delete.
 */
class StatusAdapter extends RecyclerView.Adapter<StatusAdapter.StatusViewHolder> {

    interface Listener {
        void onEditStatus(PresenceStatus status);

        void onDeleteStatus(PresenceStatus status);

        void onStatusSelected(PresenceStatus status);
    }

    private final Listener listener;
    private final List<PresenceStatus> statuses = new ArrayList<>();
    /**
     * The status last passed to setOooStatus; while it is null no row is checked.
     */
    private OutOfOfficeStatus.Status current;

    StatusAdapter(Listener listener) {
        this.listener = listener;
    }

    void setStatuses(List<PresenceStatus> statuses) {
        this.statuses.clear();
        this.statuses.addAll(statuses);
        notifyDataSetChanged();
    }

    /** The user's status now; nothing is checked while it is out of office. */
    void setOooStatus(OutOfOfficeStatus.Status status) {
        current = status;
        notifyDataSetChanged();
    }

    /** A preset is current when the status has no text of its own; a template by its title. */
    private boolean isCurrent(PresenceStatus st) {
        // Rows of another status code are never checked.
        if (current == null || current.status != st.status) {
            return false;
        }
        // For example, a current status of 200 with an empty title checks the busy preset, and one
        // of 200 titled "Lunch" checks only a template of status 200 titled "Lunch". A template
        // with an empty title and the preset of the same code can both be checked.
        return st.isPreset() ? TextUtils.isEmpty(current.title) : TextUtils.equals(current.title, st.title);
    }

    @Override
    public StatusViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new StatusViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.mep_presence_status_item, parent, false));
    }

    @Override
    public void onBindViewHolder(StatusViewHolder holder, int position) {
        final PresenceStatus st = statuses.get(position);
        holder.icon.setStatus(st.status);
        holder.title.setText(st.title);
        holder.content.setText(st.content);
        // An empty or null text hides the line so the title alone fills the row.
        holder.content.setVisibility(TextUtils.isEmpty(st.content) ? View.GONE : View.VISIBLE);
        // INVISIBLE keeps the check's space, so titles line up whether or not a row is checked.
        holder.check.setVisibility(isCurrent(st) ? View.VISIBLE : View.INVISIBLE);
        holder.edit.setVisibility(st.isPreset() ? View.GONE : View.VISIBLE);
        holder.delete.setVisibility(st.isPreset() ? View.GONE : View.VISIBLE);
        // st is the row's status at bind time; rebinding a reused holder replaces all three
        // listeners.
        holder.itemView.setOnClickListener(v -> listener.onStatusSelected(st));
        holder.edit.setOnClickListener(v -> listener.onEditStatus(st));
        holder.delete.setOnClickListener(v -> listener.onDeleteStatus(st));
    }

    @Override
    public int getItemCount() {
        return statuses.size();
    }

    static class StatusViewHolder extends RecyclerView.ViewHolder {
        final MXPresenceImageView icon;
        final TextView title;
        final TextView content;
        final View check;
        final View edit;
        final View delete;

        StatusViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.presence_status_item_icon);
            title = itemView.findViewById(R.id.presence_status_item_title);
            content = itemView.findViewById(R.id.presence_status_item_content);
            check = itemView.findViewById(R.id.presence_status_item_check);
            edit = itemView.findViewById(R.id.presence_status_item_edit);
            delete = itemView.findViewById(R.id.presence_status_item_delete);
        }
    }
}
