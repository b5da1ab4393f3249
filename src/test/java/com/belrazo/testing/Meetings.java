package com.belrazo.testing;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.isdk.Sdk;
import com.belrazo.isdk.protocol.Request;
import com.belrazo.mepsdk.R;

/**
 * The meetings tab of the main window as a user meets it: the app started from its launcher (the
 * logged-in session kept), the tab chosen, its meet rows found by title, and the screens the tab
 * opens for a result handing their result back.
 */
public final class Meetings {
    private Meetings() {
    }

    /** Starts the app from its launcher and shows the meetings tab; returns the main window. */
    public static Activity tab() {
        Activity main = AppStart.launch();
        ((ViewPager) main.findViewById(R.id.landing_pager)).setCurrentItem(2, false);
        layout(main);
        return main;
    }

    /** Sends a command of the board's meet (START_MEET, END_MEET) as the session's user. */
    public static void command(Sdk sdk, String board, String command) {
        Request req = new Request(command);
        req.setId(command);
        req.put("session_key", sdk.getStringProperty(board, "", "meet_session_key"));
        sdk.send(req);
        LocalServer.idle();
    }

    /** Measures and lays out the screen as a phone would, and runs the main looper. */
    public static void layout(Activity activity) {
        LocalServer.idle();
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        LocalServer.idle();
    }

    /** The row of the meet list showing this title, else null. */
    public static View row(Activity main, String title) {
        layout(main);
        return row(main.findViewById(R.id.list_meet), title);
    }

    /** The meet row under root showing this title, else null. */
    public static View row(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            View v = root;
            while (v.getParent() instanceof View && v.getId() != R.id.meet_list_item_root_layout) {
                v = (View) v.getParent();
            }
            return v;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = row(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the meet's row and returns the details screen it opens. */
    public static Activity details(Activity main, String title) {
        View row = row(main, title);
        assertNotNull("row " + title, row);
        row.performClick();
        Activity details = AppStart.next();
        layout(details);
        return details;
    }

    /** Hands the result the finished screen set back to the screen that opened it. */
    public static void returnResult(Activity opener, Activity screen) {
        shadowOf(opener).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(),
                shadowOf(screen).getResultIntent());
        LocalServer.idle();
    }
}
