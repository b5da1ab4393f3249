/*
 * Robolectric tests that drive the presence editor as Alice against the local server, then read
 * her stored presence back to check each change. setUp opens the main window, moves its pager to
 * page 3, taps the status row and keeps the activity that starts as the screen. The helpers look
 * up views inside whatever fragment holds R.id.layout_fragment, force a layout so list rows exist,
 * and call idle() after each action so that server round trips and UI updates finish before the
 * asserts run.
 */
package com.belrazo.mepsdk.profile.presence;

import static com.belrazo.testing.LocalServer.ALICE;
import static com.belrazo.testing.LocalServer.ALICE_PASSWORD;
import static com.belrazo.testing.LocalServer.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belrazo.binder.model.api.OutOfOfficeStatus;
import com.belrazo.binder.model.api.ProfileInteractorImpl;
import com.belrazo.core.BelrazoCore;
import com.belrazo.mepsdk.R;
import com.belrazo.testing.AppStart;
import com.belrazo.testing.LocalServer;
import com.belrazo.testing.LocalServer.Outcome;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class EditPresenceTest {
    /**
     * Set in setUp before each test, and the root for every find lookup.
     */
    private EditPresenceActivity screen;

    @Before
    public void setUp() {
        LocalServer.login(ALICE, ALICE_PASSWORD);
        // From the main window's settings tab, its status row.
        Activity main = AppStart.launch();
        ((ViewPager) main.findViewById(R.id.landing_pager)).setCurrentItem(3, false);
        // Runs pending main-looper work so that the settings page's views exist before the status
        // row is looked up.
        idle();
        main.findViewById(R.id.profile_presence_status_group).performClick();
        // Takes the activity that the click started. The cast fails if some other screen opened.
        screen = (EditPresenceActivity) AppStart.next();
    }

    /**
     * Asks the presence manager for the current user's presence and stores the answer in an
     * Outcome. The idle() call lets the callback run before the value is read.
     */
    private static OutOfOfficeStatus.Status myStatus() {
        Outcome<OutOfOfficeStatus.Status> status = new Outcome<>();
        BelrazoCore.getInstance().getPresenceManager().queryPresence(ProfileInteractorImpl.getInstance().getCurrentUser(), status);
        idle();
        return status.value;
    }

    /** A view of the screen on top. */
    private <T extends View> T find(int id) {
        // The lookup goes through the fragment currently in R.id.layout_fragment. So the same
        // helper reaches the add-status and out-of-office forms once they replace the list in that
        // container.
        return screen.getSupportFragmentManager().findFragmentById(R.id.layout_fragment).getView().findViewById(id);
    }

    private View row(int list, int position) {
        RecyclerView recycler = find(list);
        // Measures the list at 1000 px wide and lays it out 5000 px tall so that enough view
        // holders are bound. A position with no bound holder makes
        // findViewHolderForAdapterPosition return null, and the next call throws.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        recycler.layout(0, 0, 1000, 5000);
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    private int count(int list) {
        // Reads the adapter's item count, so rows that are not laid out are counted too.
        return ((RecyclerView) find(list)).getAdapter().getItemCount();
    }

    private void click(int id) {
        find(id).performClick();
        idle();
    }

    private void type(int id, String text) {
        ((EditText) find(id)).setText(text);
    }

    @Test
    public void pickAStatusAndClearItBackToAvailable() {
        // The list starts with three built-in statuses, and custom ones are added after them.
        assertEquals(3, count(R.id.edit_presence_status_list));
        row(R.id.edit_presence_status_list, 1).performClick();
        idle();
        assertEquals(200, myStatus().status);
        // The check mark moves to the picked row and leaves row 0.
        assertEquals(View.VISIBLE, row(R.id.edit_presence_status_list, 1).findViewById(R.id.presence_status_item_check).getVisibility());
        assertEquals(View.INVISIBLE, row(R.id.edit_presence_status_list, 0).findViewById(R.id.presence_status_item_check).getVisibility());

        // Picking row 0 again brings the stored code back to 100.
        row(R.id.edit_presence_status_list, 0).performClick();
        idle();
        assertEquals(100, myStatus().status);
    }

    @Test
    public void aCustomStatusIsSavedPickedAndDeleted() {
        click(R.id.edit_presence_status_add);
        // Save stays disabled until the form is filled in.
        assertFalse(find(R.id.btn_right_custom).isEnabled());
        type(R.id.edit_presence_status_title, "Lunch");
        type(R.id.edit_presence_status_content, "Back at two");
        ((android.widget.Spinner) find(R.id.edit_presence_status_icon_spinner)).setSelection(1);
        click(R.id.btn_right_custom);

        // The saved custom status is appended as row 3, after the three built-in rows.
        assertEquals(4, count(R.id.edit_presence_status_list));
        View lunch = row(R.id.edit_presence_status_list, 3);
        assertEquals("Lunch", ((TextView) lunch.findViewById(R.id.presence_status_item_title)).getText().toString());
        lunch.performClick();
        idle();
        OutOfOfficeStatus.Status status = myStatus();
        // A custom status is stored with code 200, and its own title and content replace the
        // row's.
        assertEquals(200, status.status);
        assertEquals("Lunch", status.title);
        assertEquals("Back at two", status.content);

        // The delete icon opens a dialog fragment tagged "delete_presence_status". Its positive
        // button confirms the delete, and the list drops back to three rows.
        row(R.id.edit_presence_status_list, 3).findViewById(R.id.presence_status_item_delete).performClick();
        idle();
        ((AlertDialog) ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("delete_presence_status")).getDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(3, count(R.id.edit_presence_status_list));
    }

    @Test
    public void outOfOfficeOnWithDatesAndATemplateMessageThenOff() {
        assertEquals("Off", ((TextView) find(R.id.edit_presence_ooo_text)).getText().toString());
        click(R.id.edit_presence_ooo_group);
        SwitchCompat on = find(R.id.edit_ooo_status_switch);
        on.setChecked(true);
        idle();
        // The end date: the picker opens on today, taken as is.
        click(R.id.edit_ooo_end_time_group);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Checking only that the text no longer reads Not_set proves that a date was taken,
        // without depending on what today's date is.
        assertFalse(screen.getString(R.string.Not_set).equals(
                ((TextView) find(R.id.edit_ooo_end_time_text)).getText().toString()));

        // A message of its own, saved as a template, then chosen.
        assertEquals(2, count(R.id.edit_ooo_msg_list));
        // The message list starts with two templates, so the saved one becomes row 2.
        click(R.id.edit_ooo_msg_add);
        type(R.id.edit_ooo_msg_title, "Conference");
        type(R.id.edit_ooo_msg_content, "At a conference this week");
        click(R.id.btn_right_custom);
        assertEquals(3, count(R.id.edit_ooo_msg_list));
        row(R.id.edit_ooo_msg_list, 2).performClick();
        // This second press of the right button saves the whole out-of-office setting, not the
        // template.
        click(R.id.btn_right_custom);

        OutOfOfficeStatus.Status status = myStatus();
        assertEquals(400, status.status);
        assertTrue(status.isEnabled());
        assertEquals("At a conference this week", status.content);
        // The start time is expected to be earlier than the end date picked above.
        assertTrue(status.endTime > status.startTime);

        // Off again.
        click(R.id.edit_presence_ooo_group);
        on = find(R.id.edit_ooo_status_switch);
        // Reopening the form shows the switch as saved.
        assertTrue(on.isChecked());
        on.setChecked(false);
        click(R.id.btn_right_custom);
        assertFalse(myStatus().isEnabled());
        // Turning out-of-office off returns the code to 100.
        assertEquals(100, myStatus().status);
    }
}
