/*
 * Builds DatePickerDialog through its Builder on a fresh themed activity. The tests check what the
 * date listeners report when OK or Clear is clicked. After each click the main looper is idled, so
 * the listener runs before the assertions.
 */
package com.belrazo.mepsdk.widget.datepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.belrazo.mepsdk.R;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatePickerDialogTest {

    private Activity activity() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        return activity;
    }

    /**
     * Only the date fields are set, and the time of day stays at now. Compare by field, not by
     * equality.
     */
    private static Calendar day(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.set(year, month, day);
        return c;
    }

    /** The preset date shows in the header and OK reports it, month counted from zero as in Calendar. */
    @Test
    public void okReportsThePresetDate() {
        // An array lets the lambda write results. Index 3 holds the confirmed flag as 1 or 0.
        final int[] picked = new int[4];
        AlertDialog dialog = new DatePickerDialog.Builder(activity())
                .setMode(MaterialCalendarView.SELECTION_MODE_SINGLE)
                .setPositiveButton("OK", (View.OnClickListener) null)
                .setNegativeButton("CANCEL", (View.OnClickListener) null)
                .setTitle("Select Date")
                .setDate(day(2031, Calendar.MARCH, 5))
                .setOnDateSelectedListener((year, month, dayOfMonth, set) -> {
                    picked[0] = year;
                    picked[1] = month;
                    picked[2] = dayOfMonth;
                    picked[3] = set ? 1 : 0;
                })
                .show();
        assertEquals("2031", ((TextView) dialog.findViewById(R.id.tv_start_year)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(2031, picked[0]);
        assertEquals(Calendar.MARCH, picked[1]);
        assertEquals(5, picked[2]);
        assertEquals(1, picked[3]);
    }

    /** A preset range comes back as its days from the first to the last; Clear reports none. */
    @Test
    public void rangeReportsItsDaysAndClearReportsNone() {
        final List<List<Calendar>> results = new ArrayList<>();
        AlertDialog dialog = new DatePickerDialog.Builder(activity())
                .setSelectionMode(MaterialCalendarView.SELECTION_MODE_RANGE)
                .setPositiveButton("OK", (View.OnClickListener) null)
                .setNeutralButton("CLEAR", (View.OnClickListener) null)
                .setOnDatesSelectedListener((dates, confirmed) -> results.add(dates))
                .setSelectedRange(day(2031, Calendar.MAY, 12), day(2031, Calendar.MAY, 10))
                .show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        List<Calendar> range = results.get(0);
        assertEquals(3, range.size());
        assertEquals(10, range.get(0).get(Calendar.DAY_OF_MONTH));
        assertEquals(Calendar.MAY, range.get(2).get(Calendar.MONTH));
        assertEquals(12, range.get(2).get(Calendar.DAY_OF_MONTH));
        // Clear is shown for a range. It reports null as its dates and closes the dialog.
        assertTrue(dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility() == View.VISIBLE);
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(null, results.get(1));
        assertFalse(dialog.isShowing());
    }
}
