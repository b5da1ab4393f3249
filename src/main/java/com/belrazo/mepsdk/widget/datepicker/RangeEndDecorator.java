package com.belrazo.mepsdk.widget.datepicker;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

/**
 * Marks the last day of a selected range.
 */
public class RangeEndDecorator extends BaseDecorator {
    private final int color;

    public RangeEndDecorator(Context context, Drawable background, int color) {
        super(context, background);
        this.color = color;
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        return selection.size() > 1 && day.equals(selection.get(selection.size() - 1));
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.setSelectionDrawable(shape(color, true));
    }
}
