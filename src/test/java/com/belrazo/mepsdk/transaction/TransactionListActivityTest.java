/*
 * Drives TransactionListActivity under Robolectric as Grace. Transactions are opened through
 * Integration before the app starts, and the dashboard's transactions card opens the list. Each
 * approve or decline the screens send is read with integration.take() and answered with
 * integration.record(). Helpers follow started activities, pick items in the latest dialog and
 * find rows by their texts. frame() advances the paused main looper after each UI step, so posted
 * work lands before assertions.
 */
package com.belrazo.mepsdk.transaction;

import static com.belrazo.mepsdk.transaction.Integration.await;
import static com.belrazo.mepsdk.transaction.Integration.texts;
import static com.belrazo.testing.LocalServer.GRACE;
import static com.belrazo.testing.LocalServer.GRACE_PASSWORD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.mepsdk.transaction.detail.TransactionPageFragment;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.belrazo.isdk.server.Server;
import com.belrazo.mepsdk.R;
import com.belrazo.testing.AppStart;
import com.belrazo.testing.LocalServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class TransactionListActivityTest {
    private Integration integration;
    private Activity dashboard;
    /**
     * Reassigned as a test moves to the filter, search or closed screens, so text() and row()
     * always read the screen in front.
     */
    private TransactionListActivity activity;

    @Before
    public void setUp() throws Exception {
        LocalServer.login(GRACE, GRACE_PASSWORD);
        // The network permission a device grants at install.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        integration = new Integration();
        // Started in setUp before any test opens transactions. The dispatcher or queued responses
        // each test sets answer the app's calls to it.
        integration.callback.start();
    }

    @After
    public void tearDown() throws Exception {
        integration.callback.shutdown();
    }

    /** Starts the app (Grace's org turns home on, so on the dashboard) and taps its transactions card. */
    private void open() {
        dashboard = AppStart.launch();
        dashboard.findViewById(R.id.layout_transaction).performClick();
        activity = (TransactionListActivity) AppStart.next();
        frame();
    }

    private static void frame() {
        // Runs only the main-looper tasks due within the next 100 ms; anything posted with a
        // longer delay stays queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Follows the screen the current one started. */
    private <A extends Activity> A next(Class<A> type) {
        // Checks the intent's target before building it, so a wrong screen fails here rather than
        // on the caller's cast.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        A next = Robolectric.buildActivity(type, intent).setup().get();
        frame();
        return next;
    }

    /** Picks these items of the selector or picker shown last, then confirms. */
    private static void pick(String... items) {
        // Idles once before reading the list so the dialog's rows are laid out; items are found
        // only among those laid-out rows.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        frame();
        for (String item : items) {
            List<String> shown = texts(dialog.getListView());
            // indexOf gives -1 for an item not shown, so every item asked for must be visible. The
            // position is passed as both position and id.
            int position = shown.indexOf(item);
            dialog.getListView().performItemClick(dialog.getListView().getChildAt(position), position, position);
        }
        // Confirms once after all items are clicked, so a multi-select picker takes them together.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        frame();
    }

    /** Picks the range from yesterday to tomorrow in the date picker this row opens. */
    private void pickAroundToday(int row) {
        activity.findViewById(row).performClick();
        MaterialCalendarView calendar = ShadowDialog.getLatestDialog().findViewById(R.id.calendar_view);
        // yesterday is captured before the second add, which counts from the shifted day. From the
        // 10th that gives the 9th, then 9 + 2 = the 11th.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -1);
        CalendarDay yesterday = CalendarDay.from(day);
        day.add(Calendar.DATE, 2);
        calendar.selectRange(yesterday, CalendarDay.from(day));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        frame();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Looks only at laid-out children, so a title scrolled out of view counts as missing.
     */
    private View row(int list, String title) {
        RecyclerView rows = activity.findViewById(list);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (texts(rows.getChildAt(i)).contains(title)) {
                return rows.getChildAt(i);
            }
        }
        throw new AssertionError(title + " not in the list");
    }

    @Test
    public void approvesSelectedTransactionsInBulkAndRetriesTheOneThatFailed() throws Exception {
        integration.open("Desk", "Acme", "USD", "100", false, false);
        integration.open("Chair", "Acme", "USD", "50.5", false, false);
        final String travel = integration.open("Travel", "Globex", "EUR", "20", false, false);
        integration.open("Server", "Acme", "USD", "900", true, false);
        integration.callback.setDispatcher(new Dispatcher() {
            private boolean failed;

            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // The body is read from a clone, which leaves the recorded request's own body
                // unread. Only the first request naming Travel's binder id gets a 500. After that
                // failed stays set, so the retry of the same request gets a 200.
                boolean fail = !failed && request.getBody().clone().readUtf8().contains(travel);
                failed |= fail;
                return new MockResponse().setResponseCode(fail ? 500 : 200).setBody("{}");
            }
        });
        open();
        // The seed's office chairs wait for Grace too; the server waits for Hank first.
        assertEquals("4", text(R.id.tv_action_required_count));
        assertEquals("1", text(R.id.tv_pending_count));
        row(R.id.recyclerView_pending, "Server");

        // Edit mode gives each row a checkbox. Totals are grouped per currency: 100 + 50.5 shows
        // as 150.50 USD, and 20 EUR as 20.00.
        shadowOf(activity).clickMenuItem(R.id.menu_transaction_edit);
        frame();
        for (String title : new String[]{"Desk", "Chair", "Travel"}) {
            row(R.id.recyclerView_action_required, title).findViewById(R.id.checkbox).performClick();
        }
        frame();
        assertEquals(Arrays.asList("USD", "150.50", "EUR", "20.00"), texts(activity.findViewById(R.id.recyclerView_total)));
        activity.findViewById(R.id.btn_approve).performClick();

        // Three approvals arrive in no fixed order. All but Travel's are recorded, so the
        // action-required count drops from 4 (Desk, Chair, Travel and the seed's chairs) to 2.
        for (int i = 0; i < 3; i++) {
            JSONObject button = integration.take();
            assertEquals("approve", button.getString("button_id"));
            if (!travel.equals(button.getString("binder_id"))) {
                integration.record(button);
            }
        }
        // Waits on the view instead of a single frame, because the answers come back through the
        // mock server.
        await(() -> activity.findViewById(R.id.btn_retry).getVisibility() == View.VISIBLE);
        assertEquals("1 of 3 approvals failed", text(R.id.tv_processing));
        frame();
        assertEquals("2", text(R.id.tv_action_required_count));

        // Retry sends only the failed approval, so the next request is Travel's. Once it is
        // recorded, just the seed's chairs are left.
        activity.findViewById(R.id.btn_retry).performClick();
        JSONObject again = integration.take();
        assertEquals(travel, again.getString("binder_id"));
        integration.record(again);
        await(() -> activity.findViewById(R.id.layout_processing).getVisibility() == View.GONE);
        frame();
        assertEquals(Arrays.asList("item", "Chairs", "cost", "1800"), texts(activity.findViewById(R.id.recyclerView_action_required)));
    }

    @Test
    public void theDashboardShowsAFailedApprovalAndTriesItAgain() throws Exception {
        integration.open("Desk", "Acme", "USD", "100", false, false);
        // Queued responses are served in order: the first approval gets a 500, and the dashboard's
        // try-again gets the 200 with an empty body.
        integration.callback.enqueue(new MockResponse().setResponseCode(500));
        integration.callback.enqueue(new MockResponse().setBody("{}"));
        open();
        shadowOf(activity).clickMenuItem(R.id.menu_transaction_edit);
        frame();
        row(R.id.recyclerView_action_required, "Desk").findViewById(R.id.checkbox).performClick();
        activity.findViewById(R.id.btn_approve).performClick();
        integration.take();
        await(() -> activity.findViewById(R.id.btn_retry).getVisibility() == View.VISIBLE);
        // Leaving the list while the failure stands leaves the dashboard's process banner
        // reporting it.
        activity.onBackPressed();
        frame();
        assertEquals("Failed processing 1 out of 1", ((TextView) dashboard.findViewById(R.id.tv_process_info)).getText().toString());

        dashboard.findViewById(R.id.tv_try_again).performClick();
        integration.record(integration.take());
        await(() -> dashboard.findViewById(R.id.layout_process).getVisibility() == View.GONE);
    }

    @Test
    public void showsClosedTransactionsAndOpensOne() throws Exception {
        String desk = integration.open("Desk", "Acme", "USD", "100", false, false);
        // Recording an approve before the app starts puts Desk among the closed transactions,
        // where the list ends with its footer text.
        integration.record(new JSONObject().put("binder_id", desk).put("payload", "a").put("button_id", "approve"));
        open();
        activity.findViewById(R.id.layout_closed_transactions).performClick();
        activity = next(TransactionListActivity.class);
        assertEquals("Closed Transactions", activity.getSupportActionBar().getTitle());
        assertEquals(Arrays.asList("item", "Desk", "amount", "100 USD", "No more transactions"), texts(activity.findViewById(R.id.recyclerView)));

        row(R.id.recyclerView, "Desk").performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        // The row starts a stack activity carrying the page fragment's class name as an extra,
        // checked here without launching it.
        assertEquals(TransactionPageFragment.class.getName(), page.getStringExtra("mx_fragment_class"));
    }

    @Test
    public void filtersTheListByTheFieldsPickedAndResets() throws Exception {
        integration.open("Desk", "Acme", "USD", "100", false, false);
        integration.open("Lamp", "Acme", "USD", "900", false, false);
        integration.open("Travel", "Globex", "EUR", "20", false, false);
        open();
        TransactionListActivity list = activity;
        shadowOf(activity).clickMenuItem(R.id.menu_transaction_filter);
        activity = next(TransactionListActivity.class);
        activity.findViewById(R.id.layout_beneficiarys).performClick();
        pick("Acme");
        // Amount can't be set before a currency. The alert says so, and after its OK a picker is
        // shown where USD is picked.
        activity.findViewById(R.id.layout_amount).performClick();
        frame();
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(alert.getWindow().getDecorView()).contains("Set currency to continue"));
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        frame();
        pick("USD");
        activity.findViewById(R.id.layout_amount).performClick();
        ((EditText) activity.findViewById(R.id.edit_amount_min)).setText("500");
        ((EditText) activity.findViewById(R.id.edit_amount_max)).setText("50");
        // The error shows for a min above the max (500 > 50) and for a min that is not a number
        // ("."), and it hides for 50 to 500.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_error).getVisibility());
        ((EditText) activity.findViewById(R.id.edit_amount_min)).setText(".");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_error).getVisibility());
        ((EditText) activity.findViewById(R.id.edit_amount_min)).setText("50");
        ((EditText) activity.findViewById(R.id.edit_amount_max)).setText("500");
        assertEquals(View.GONE, activity.findViewById(R.id.tv_error).getVisibility());
        pickAroundToday(R.id.layout_date_created);
        pickAroundToday(R.id.layout_due_date);
        activity.findViewById(R.id.layout_trans_type).performClick();
        pick("Purchase");
        // Six filters are set: beneficiary, currency, amount, created date, due date and type.
        assertEquals("Reset (6)", text(R.id.tv_reset));

        activity.onBackPressed();
        // Robolectric doesn't deliver the filter screen's result by itself. It is fed to the list
        // together with the request intent the list started.
        shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, shadowOf(activity).getResultIntent());
        activity = list;
        frame();
        List<String> chips = texts(activity.findViewById(R.id.recyclerView_filter));
        // Chips come in a fixed order: type, beneficiary, the two dates, the amount with its
        // currency, then currency. Only Desk (Acme, 100 USD) lies in 50–500 USD.
        assertEquals(Arrays.asList("Purchase", "Acme", "50 – 500 USD", "USD"), Arrays.asList(chips.get(0), chips.get(1), chips.get(4), chips.get(5)));
        assertTrue(chips.get(2).startsWith("Created: ") && chips.get(3).startsWith("Due: "));
        assertEquals(Arrays.asList("item", "Desk", "amount", "100 USD"), texts(activity.findViewById(R.id.recyclerView_action_required)));

        shadowOf(activity).clickMenuItem(R.id.menu_transaction_filter);
        activity = next(TransactionListActivity.class);
        // The filter screen opens again with all six kept. Reset clears them and disables itself.
        assertEquals("Reset (6)", text(R.id.tv_reset));
        activity.findViewById(R.id.tv_reset).performClick();
        assertEquals("Reset", text(R.id.tv_reset));
        assertFalse(activity.findViewById(R.id.tv_reset).isEnabled());
    }

    @Test
    public void searchesAndSearchesAgainFromTheHistory() throws Exception {
        integration.open("Desk", "Acme", "USD", "100", false, false);
        integration.open("Travel", "Globex", "EUR", "20", false, false);
        open();
        shadowOf(activity).clickMenuItem(R.id.menu_transaction_search);
        activity = next(TransactionListActivity.class);
        EditText query = activity.findViewById(R.id.search_query);
        query.setText("Desk");
        // The search runs on the keyboard's search action, not while typing.
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        frame();
        assertEquals(Arrays.asList("item", "Desk", "amount", "100 USD", "No more transactions"), texts(activity.findViewById(R.id.recyclerView)));

        // An empty query shows the history instead of results. Tapping an entry refills the query
        // and shows the list again.
        query.setText("");
        frame();
        assertEquals(Arrays.asList("Desk"), texts(activity.findViewById(R.id.recyclerView_history)));
        ((RecyclerView) activity.findViewById(R.id.recyclerView_history)).getChildAt(0).performClick();
        frame();
        assertEquals("Desk", query.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_list).getVisibility());
    }

    /** The details page of this transaction in the pager. */
    private static View details(MXStackActivity stack, String title) {
        // Searches only the pages currently added to the pager fragment's child manager.
        Fragment pager = stack.findFragmentByTag(TransactionPageFragment.TAG);
        for (Fragment page : pager.getChildFragmentManager().getFragments()) {
            if (texts(page.getView()).contains(title)) {
                return page.getView();
            }
        }
        throw new AssertionError(title + " has no page");
    }

    private static void tap(View root, String text) {
        // Matches on exact text among the touchable views under the actions layout; each of them
        // is cast to TextView.
        for (View button : root.findViewById(R.id.layout_actions).getTouchables()) {
            if (text.equals(((TextView) button).getText().toString())) {
                button.performClick();
                return;
            }
        }
        throw new AssertionError("No button " + text);
    }

    @Test
    public void opensATransactionAndApprovesOrDeclinesItsSteps() throws Exception {
        integration.open("Budget", "Acme", "USD", "5000", false, true);
        open();
        row(R.id.recyclerView_action_required, "Budget").performClick();
        MXStackActivity stack = next(MXStackActivity.class);
        assertEquals("Budget", ((TextView) stack.findViewById(R.id.actionbar_title)).getText().toString());
        View budget = details(stack, "Budget");
        // The group of two approvers, then Hank's step after it, and Grace's buttons.
        assertEquals(Arrays.asList("1", "Managers", "2", "Hank Hayes", "Waiting", "Approve", "Decline"), texts(budget).subList(6, 13));

        tap(budget, "Decline");
        // The state label shows as soon as Decline is tapped, before the server's answer is
        // recorded.
        assertEquals(View.VISIBLE, budget.findViewById(R.id.tv_transaction_state).getVisibility());
        JSONObject declined = integration.take();
        assertEquals(Arrays.asList("decline", "a"), Arrays.asList(declined.getString("button_id"), declined.getString("payload")));
        integration.record(declined);
        frame();
        // Once the decline is recorded, Grace's step shows no buttons.
        assertTrue(texts(budget.findViewById(R.id.layout_actions)).isEmpty());

        // The group's row opens its approvers.
        ((ViewGroup) budget.findViewById(R.id.layout_steps)).getChildAt(0).performClick();
        Intent group = shadowOf(stack).getNextStartedActivity();
        MXStackActivity groupScreen = Robolectric.buildActivity(MXStackActivity.class, group).setup().get();
        frame();
        List<String> shown = texts(groupScreen.findViewById(R.id.stack_container));
        // The group needs 1 of its 2 approvers; Grace declined, so 0 of 1 is approved.
        assertEquals(Arrays.asList("1", "Managers", "1 of 2 required", "0 of 1 approved"), shown.subList(0, 4));
        assertTrue(shown.containsAll(Arrays.asList("Grace Gray", "Hank Hayes")));

        // The newest first: Budget, then the seed's office chairs. Their expense integration is the
        // stand-in on this machine, which records the button on the server as Grace's.
        ViewPager pager = stack.findViewById(R.id.transaction_view_pager);
        // 1 minus the current index switches between the two pages, whichever one is shown.
        pager.setCurrentItem(1 - pager.getCurrentItem());
        frame();
        assertEquals("Approve office chairs", ((TextView) stack.findViewById(R.id.actionbar_title)).getText().toString());
        View chairs = details(stack, "Approve office chairs");
        tap(chairs, "Approve");
        await(() -> texts(chairs.findViewById(R.id.layout_steps)).contains("Completed"));
        // Reads the chairs transaction's value for Grace from the in-process server's store once
        // the approval is recorded.
        assertEquals(30, Server.get().store().read("board-chairs", "txn-chairs", "status", "u-grace"));

        stack.finish();
        frame();
        // Budget is declined and the chairs are approved, so the count reads 0 and the chairs
        // appear in the closed list.
        assertEquals("0", text(R.id.tv_action_required_count));
        activity.findViewById(R.id.layout_closed_transactions).performClick();
        activity = next(TransactionListActivity.class);
        assertTrue(texts(activity.findViewById(R.id.recyclerView)).contains("Chairs"));
    }
}
