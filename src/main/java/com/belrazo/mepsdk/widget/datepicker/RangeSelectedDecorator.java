package com.belrazo.mepsdk.widget.datepicker;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

/**
 * Marks the one day picked so far, before the range has an end.
 */
public class RangeSelectedDecorator extends BaseDecorator {
    private final int color;

    public RangeSelectedDecorator(Context context, Drawable background, int color) {
        super(context, background);
        this.color = color;
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        return selection.size() == 1 && day.equals(selection.get(0));
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.setSelectionDrawable(shape(color, true));
    }
}
