package com.belrazo.mepsdk.widget.datepicker;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnRangeSelectedListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Decorates the days of the date picker and keeps the selection it was told of, in day order.
 * This base draws the given background (none when null) on every day; the subclasses pick the
 * days they mark.
 */
public class BaseDecorator implements DayViewDecorator, OnDateSelectedListener, OnRangeSelectedListener {
    protected final Context context;
    private final Drawable background;
    protected final List<CalendarDay> selection = new ArrayList<>();

    public BaseDecorator(Context context, Drawable background) {
        this.context = context;
        this.background = background;
    }

    @Override
    public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {
        selection.clear();
        if (selected && date != null) {
            selection.add(date);
        }
    }

    @Override
    public void onRangeSelected(MaterialCalendarView widget, List<CalendarDay> dates) {
        selection.clear();
        if (dates != null) {
            selection.addAll(dates);
            Collections.sort(selection, new CalendarDayComparator());
        }
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        return background != null;
    }

    @Override
    public void decorate(DayViewFacade view) {
        if (background != null) {
            view.setBackgroundDrawable(background);
        }
    }

    /** A solid shape of the colour: a circle for a day alone, a bar for a day inside a range. */
    protected static Drawable shape(int color, boolean circle) {
        GradientDrawable d = new GradientDrawable();
        d.setShape(circle ? GradientDrawable.OVAL : GradientDrawable.RECTANGLE);
        d.setColor(color);
        return d;
    }
}
