package com.belrazo.mepsdk.widget.datepicker;

import android.content.Context;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

/**
 * Marks the one selected day with a circle of the accent colour.
 */
public class SelectedDecorator extends BaseDecorator {
    private final int color;

    public SelectedDecorator(Context context, int color) {
        super(context, null);
        this.color = color;
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        return selection.contains(day);
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.setSelectionDrawable(shape(color, true));
    }
}
