package com.belrazo.mepsdk.calendar;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.belrazo.binder.ui.vo.CalendarDayVO;

/**
 * A cell of the calendar's day strip.
 */
public abstract class CalendarListViewHolder extends RecyclerView.ViewHolder {
    public CalendarListViewHolder(View itemView) {
        super(itemView);
    }

    /** Shows the day (a blank cell when the day is blank) and whether it is the selected one. */
    public abstract void bind(CalendarDayVO day, boolean selected);
}
