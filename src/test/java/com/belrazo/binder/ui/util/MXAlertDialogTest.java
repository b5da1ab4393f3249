/*
 * Checks how MXAlertDialog shows alerts and confirmations. With no activity running, an alert call
 * returns null. Once a stack activity is up, dialogs opened from either context are shown and
 * report each button press to the given callback. The callbacks append to the calls buffer, whose
 * final string records both the order and the count of calls.
 */
package com.belrazo.binder.ui.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import com.belrazo.binder.ui.app.AppConfig;
import com.belrazo.binder.ui.common.MXStackActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MXAlertDialogTest {

    /**
     * JUnit creates a new instance for each test method, so the buffer starts empty in each test.
     */
    private final StringBuilder calls = new StringBuilder();

    @Before
    public void setUp() {
        AppConfig.getInstance().setContext(RuntimeEnvironment.getApplication());
    }

    @Test
    public void alertFromTheAppContextShowsOverTheTopActivityAndReportsItsButtonOnce() {
        // Before any activity exists, an alert shown from the app context returns null.
        assertNull(MXAlertDialog.showAlert(AppConfig.getAppContext(), "No activity yet", null));
        // setup() resumes an activity, which the next alert is then shown over.
        Robolectric.buildActivity(MXStackActivity.class).setup();

        AlertDialog alert = MXAlertDialog.showAlert(AppConfig.getCurrentContext(), "Session expired",
                "Log in again", android.R.string.ok, () -> calls.append("ok;"));
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A single "ok;" shows the callback ran once for the one click.
        assertEquals("ok;", calls.toString());
    }

    @Test
    public void confirmReportsPositiveAndNegative() {
        Robolectric.buildActivity(MXStackActivity.class).setup();
        MXAlertDialog.ActionListener listener = new MXAlertDialog.ActionListener() {
            @Override
            public void onPositive() {
                calls.append("yes;");
            }

            @Override
            public void onNegative() {
                calls.append("no;");
            }
        };
        // Both confirms are shown from the app context after an activity is up, each with a fresh
        // dialog.
        MXAlertDialog.showConfirm(AppConfig.getAppContext(), "Log out?", "", android.R.string.ok,
                android.R.string.cancel, listener).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MXAlertDialog.showConfirm(AppConfig.getAppContext(), "Log out?", "", android.R.string.ok,
                android.R.string.cancel, listener).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The looper runs after both clicks; the order "yes;no;" shows that each button reached
        // its own callback.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("yes;no;", calls.toString());
    }
}
