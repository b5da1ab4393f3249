package com.belrazo.mepsdk.calendar;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.util.BinderNameFormatter;
import com.belrazo.binder.ui.util.DateKeyUtil;
import com.belrazo.binder.ui.vo.MeetListItemVO;
import com.belrazo.mepsdk.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * The meet list of the meetings tab, in time order; rows of a day share the day's group, whose
 * header the list shows.
 */
public class MeetListAdapter extends RecyclerView.Adapter<MeetViewHolder> {
    private final Activity activity;
    private final View.OnClickListener listener;
    private final List<MeetListItemVO> items = new ArrayList<>();

    public MeetListAdapter(Activity activity, View.OnClickListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public MeetViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MeetViewHolder(LayoutInflater.from(activity).inflate(R.layout.mx_meet_list_item, parent, false), listener);
    }

    @Override
    public void onBindViewHolder(MeetViewHolder holder, int position) {
        holder.bind(items.get(position).getMeet());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public MeetListItemVO getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    public void setItems(List<MeetListItemVO> list) {
        items.clear();
        items.addAll(list);
    }

    /** Adds rows; newDataCount of them are new. */
    public void appendItems(List<MeetListItemVO> list, int newDataCount) {
        items.addAll(list);
    }

    public void addItem(MeetListItemVO item, boolean notify) {
        items.add(item);
        if (notify) {
            refresh();
        }
    }

    /** Puts the rows in time order and shows them. */
    public void refresh() {
        Collections.sort(items, (a, b) -> Long.compare(BinderNameFormatter.getMeetStartTime(a.getMeet()),
                BinderNameFormatter.getMeetStartTime(b.getMeet())));
        notifyDataSetChanged();
    }

    /** The first row on or after the date's day, else -1. */
    public int getPosition(Date date) {
        String key = DateKeyUtil.format(date.getTime());
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getDayKey().compareTo(key) >= 0) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Moves the meet's row to its (maybe new) day; returns the day it left when that day has no
     * meet left, else null.
     */
    public String updateItem(UserBinder meet, boolean notify) {
        String left = removeItem(meet, false);
        String key = DateKeyUtil.format(BinderNameFormatter.getMeetStartTime(meet));
        items.add(new MeetListItemVO(DateKeyUtil.parse(key), key, meet));
        if (notify) {
            refresh();
        }
        return key.equals(left) ? null : left;
    }

    /** Removes the meet's row; returns its day when that day has no meet left, else null. */
    public String removeItem(UserBinder meet, boolean notify) {
        String key = null;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getMeet().equals(meet)) {
                key = items.remove(i).getDayKey();
                break;
            }
        }
        if (notify) {
            notifyDataSetChanged();
        }
        for (MeetListItemVO item : items) {
            if (item.getDayKey().equals(key)) {
                return null;
            }
        }
        return key;
    }
}
