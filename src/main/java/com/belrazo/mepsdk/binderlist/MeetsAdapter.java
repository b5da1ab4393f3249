/*
 * Keeps a list of meets ordered by scheduled start time and shows each as a card with its
 * formatted name and start date and time. Changes arrive through addItems, removeItems,
 * updateItems and setItems. Each of these sorts the list again where it adds or reorders entries,
 * then redraws the whole list with notifyDataSetChanged. A tap on a card goes to the Listener
 * given at construction, which decides how the meet opens.
 */
package com.belrazo.mepsdk.binderlist;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.util.BinderNameFormatter;
import com.belrazo.mepsdk.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The dashboard's upcoming meets, soonest first, as cards; a tapped card opens the meet.
 */
class MeetsAdapter extends RecyclerView.Adapter<MeetsAdapter.MeetHolder> {

    interface Listener {
        void openMeetCall(UserBinder binder);
    }

    private final Activity activity;
    private final Listener listener;
    private final List<UserBinder> items = new ArrayList<>();
    /**
     * Ascending by getScheduledStartTime, and Long.compare does not overflow the way subtracting
     * could; for example, starts of 900 and 300 put the 300 meet first.
     */
    private final Comparator<UserBinder> bySchedule = (a, b) -> Long.compare(a.getScheduledStartTime(), b.getScheduledStartTime());

    MeetsAdapter(Activity activity, Listener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /** Adds the meets not listed yet. */
    void addItems(List<UserBinder> meets) {
        for (UserBinder meet : meets) {
            // contains relies on UserBinder's equals, so a meet already held is skipped, and a
            // meet repeated inside the same input is added only once.
            if (!items.contains(meet)) {
                items.add(meet);
            }
        }
        // Sorting once after all the adds puts the new entries in schedule order together with the
        // old ones.
        Collections.sort(items, bySchedule);
        notifyDataSetChanged();
    }

    void removeItems(List<UserBinder> meets) {
        // Every held entry equal to one in meets is removed, and meets that are not held are
        // ignored.
        items.removeAll(meets);
        notifyDataSetChanged();
    }

    /** Redraws the listed meets that changed. */
    void updateItems(List<UserBinder> meets) {
        // Works on the entries already held, so a meet whose start time changed moves to its new
        // place before the redraw.
        Collections.sort(items, bySchedule);
        notifyDataSetChanged();
    }

    void setItems(List<UserBinder> meets) {
        // Clearing first and then going through addItems gives the new list the same
        // de-duplication and sorting.
        items.clear();
        addItems(meets);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public MeetHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MeetHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.mep_dashboard_meet_item, parent, false));
    }

    @Override
    public void onBindViewHolder(MeetHolder holder, int position) {
        final UserBinder meet = items.get(position);
        holder.name.setText(BinderNameFormatter.format(meet));
        // The card shows the time from BinderNameFormatter.getMeetStartTime, with the date, the
        // time and an abbreviated month.
        holder.time.setText(DateUtils.formatDateTime(activity, BinderNameFormatter.getMeetStartTime(meet),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_MONTH));
        // meet is captured on each bind, so a recycled holder's click always opens the meet it
        // currently shows.
        holder.itemView.setOnClickListener(v -> listener.openMeetCall(meet));
    }

    static class MeetHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView time;

        MeetHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.dashboard_meet_name);
            time = itemView.findViewById(R.id.dashboard_meet_time);
        }
    }
}
