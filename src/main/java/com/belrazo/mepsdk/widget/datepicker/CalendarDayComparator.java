package com.belrazo.mepsdk.widget.datepicker;

import com.prolificinteractive.materialcalendarview.CalendarDay;

import java.util.Comparator;

/**
 * Orders days from the earliest.
 */
public class CalendarDayComparator implements Comparator<CalendarDay> {
    @Override
    public int compare(CalendarDay a, CalendarDay b) {
        return a.isBefore(b) ? -1 : a.equals(b) ? 0 : 1;
    }
}
