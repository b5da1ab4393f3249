package com.belrazo.mepsdk.widget.datepicker;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

/**
 * Clears the mark of the days outside the selected range.
 */
public class RangeOtherDecorator extends BaseDecorator {
    private final int color;

    public RangeOtherDecorator(Context context, Drawable background, int color) {
        super(context, background);
        this.color = color;
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        return !selection.contains(day);
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.setSelectionDrawable(shape(android.graphics.Color.TRANSPARENT, true));
    }
}
