package com.belrazo.mepsdk.widget.datepicker;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

/**
 * Marks the days inside a selected range, between its first and last.
 */
public class RangeMiddleDecorator extends BaseDecorator {
    private final int color;

    public RangeMiddleDecorator(Context context, Drawable background, int color) {
        super(context, background);
        this.color = color;
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        return selection.size() > 2 && day.isAfter(selection.get(0)) && day.isBefore(selection.get(selection.size() - 1));
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.setSelectionDrawable(shape(color & 0x66FFFFFF, false));
    }
}
