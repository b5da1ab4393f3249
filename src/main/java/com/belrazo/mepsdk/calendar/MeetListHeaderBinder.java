/*
 * Writes a day of the meet list into a header view, showing its weekday and date formatted for the
 * activity's locale, with the header stretched to at least the given width.
 */
package com.belrazo.mepsdk.calendar;

import android.app.Activity;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;

import com.belrazo.binder.ui.vo.MeetListItemVO;
import com.belrazo.mepsdk.R;

/**
 * Fills the header above a day's meets with the day.
 */
public class MeetListHeaderBinder {
    private final Activity activity;

    public MeetListHeaderBinder(Activity activity) {
        this.activity = activity;
    }

    public void bind(View header, MeetListItemVO item, int width) {
        // Keeps the header at least width pixels wide, whatever the length of its text.
        header.setMinimumWidth(width);
        ((TextView) header.findViewById(R.id.tv_header)).setText(DateUtils.formatDateTime(activity,
                item.getDate().getTime(), DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE));
    }
}
