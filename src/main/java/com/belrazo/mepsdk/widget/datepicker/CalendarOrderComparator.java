package com.belrazo.mepsdk.widget.datepicker;

import java.util.Calendar;
import java.util.Comparator;

/**
 * Orders calendars from the earliest.
 */
public class CalendarOrderComparator implements Comparator<Calendar> {
    @Override
    public int compare(Calendar a, Calendar b) {
        return Long.compare(a.getTimeInMillis(), b.getTimeInMillis());
    }
}
