/*
 * Binds a CalendarDayVO into a day cell that can be given a fixed size. A blank day, either
 * flagged blank or without a date, gets empty texts, no dot and a disabled item view. A tap
 * reports the view and its current adapter position to the listener given at construction. The
 * selected flag drives both the item view's selected state and the color of the day number.
 */
package com.belrazo.mepsdk.calendar;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.ui.vo.CalendarDayVO;
import com.belrazo.mepsdk.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * A day of the strip: its weekday and number, a dot when it has meets, highlighted when selected.
 */
public class CalendarItemViewHolder extends CalendarListViewHolder {
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private final Activity activity;
    private final TextView weekday;
    private final TextView dayOfMonth;
    private final View dot;

    public CalendarItemViewHolder(Activity activity, View view, int cellWidth, int cellHeight,
                                  final OnItemClickListener listener) {
        super(view);
        this.activity = activity;
        // Only positive sizes replace the layout params; zero or negative keeps the params from
        // the inflated layout.
        if (cellWidth > 0 && cellHeight > 0) {
            view.setLayoutParams(new ViewGroup.LayoutParams(cellWidth, cellHeight));
        }
        weekday = (TextView) view.findViewById(R.id.tv_weekday);
        dayOfMonth = (TextView) view.findViewById(R.id.tv_day);
        dot = view.findViewById(R.id.iv_has_meet);
        // The position is read when the tap happens, not when the holder is created, so it follows
        // the cell as the list changes.
        view.setOnClickListener(v -> listener.onItemClick(v, getAdapterPosition()));
    }

    @Override
    public void bind(CalendarDayVO day, boolean selected) {
        // A null date counts as blank, so the formatter and setTime below are never given null.
        boolean blank = day.isBlank() || day.getDate() == null;
        itemView.setEnabled(!blank);
        // "EEE" is the abbreviated weekday name in the device's default locale.
        weekday.setText(blank ? "" : new SimpleDateFormat("EEE", Locale.getDefault()).format(day.getDate()));
        // Calendar.getInstance uses the default time zone, so the day number follows the device's
        // zone.
        Calendar c = Calendar.getInstance();
        if (!blank) {
            c.setTime(day.getDate());
        }
        dayOfMonth.setText(blank ? "" : String.valueOf(c.get(Calendar.DAY_OF_MONTH)));
        // INVISIBLE rather than GONE keeps the dot's space, so cells with and without meets line
        // up.
        dot.setVisibility(!blank && day.hasMeet() ? View.VISIBLE : View.INVISIBLE);
        itemView.setSelected(selected);
        // Applied on every bind, so a recycled cell drops the selected color it had before.
        dayOfMonth.setTextColor(ContextCompat.getColor(activity, selected ? R.color.calendar_day_selected : R.color.calendar_day));
    }
}
