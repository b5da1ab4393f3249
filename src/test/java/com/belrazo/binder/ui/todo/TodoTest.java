package com.belrazo.binder.ui.todo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.model.BoardRequestClient;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.common.framework.R;
import com.belrazo.isdk.Sdk;
import com.belrazo.isdk.protocol.Request;
import com.belrazo.testing.AppStart;
import com.belrazo.testing.Conversation;
import com.belrazo.testing.LocalServer;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TodoTest {

    /** Picks tomorrow in the date picker shown under the tag, and confirms. */
    private static void pickTomorrow(Activity screen, String tag) {
        DatePickerDialog picker = (DatePickerDialog) screen.getFragmentManager().findFragmentByTag(tag);
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 1);
        picker.onDayOfMonthSelected(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getDialog().findViewById(R.id.mdtp_ok).performClick();
        LocalServer.idle();
    }

    @Test
    public void addATodoInTheConversation() {
        Activity chat = Conversation.open("Project Kickoff");
        MXStackActivity form = Conversation.start(MXStackActivity.class, Conversation.tapEntry(chat, "To-Do"));
        TextView add = form.findViewById(R.id.btn_right_text);
        // Add stays disabled while the title is empty.
        assertFalse("no title, no Add", add.isEnabled());

        ((EditText) form.findViewById(R.id.tv_todo_title)).setText("Send the deck to @Bob Baker");
        ((EditText) form.findViewById(R.id.ed_todo_des)).setText("Before Friday");
        // The priority click is the step behind the is_marked check at the end.
        form.findViewById(R.id.layout_priority).performClick();
        form.findViewById(R.id.layout_due_date).performClick();
        LocalServer.idle();
        pickTomorrow(form, "FLOW_DUE_DATE_DLG");
        // Remind me opens a date picker and then a time picker; the time is confirmed as it is
        // shown.
        form.findViewById(R.id.layout_remind_me).performClick();
        LocalServer.idle();
        pickTomorrow(form, "REMIND_DATE_PICKER");
        DialogFragment time = (DialogFragment) form.getFragmentManager().findFragmentByTag("REMIND_TIME_PICKER_DLG");
        time.getDialog().findViewById(R.id.mdtp_ok).performClick();
        LocalServer.idle();

        form.findViewById(R.id.layout_assign).performClick();
        Intent pick = shadowOf(form).getNextStartedActivity();
        MXStackActivity picker = Conversation.start(MXStackActivity.class, pick);
        ListView members = picker.findViewById(android.R.id.list);
        assertEquals("Bob Baker", members.getAdapter().getItem(1));
        members.performItemClick(null, 1, 1);
        // The assignee picker's result is handed back to the form by hand, because Robolectric
        // does not deliver activity results between activities.
        shadowOf(form).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("Assigned to Bob Baker", ((TextView) form.findViewById(R.id.tv_assign_name)).getText().toString());

        assertTrue(add.isEnabled());
        add.performClick();
        LocalServer.idle();
        assertTrue(form.isFinishing());

        Sdk sdk = BoardRequestClient.getSdk();
        List<String> todos = sdk.getListProperty("board-kickoff", "", "todos");
        assertEquals(1, todos.size());
        String todo = todos.get(0);
        // The title keeps "@Bob Baker" as typed, while the mention is stored separately as Bob's
        // user id.
        assertEquals("Send the deck to @Bob Baker", sdk.getStringProperty(todo, "", "name"));
        assertEquals("Before Friday", sdk.getStringProperty(todo, "", "note"));
        assertTrue(sdk.getBooleanProperty(todo, "", "is_marked"));
        assertEquals("u-bob", sdk.getStringProperty(todo, "", "assignee"));
        assertEquals(Arrays.asList("u-bob"), sdk.getListProperty(todo, "", "mentions"));
        assertTrue(sdk.getLongProperty(todo, "", "due_date") > System.currentTimeMillis());
        assertTrue(sdk.getLongProperty(todo, "", "reminder") > System.currentTimeMillis());
    }

    private static int createTodo(Sdk sdk, String board, String name, String assignee) {
        Request req = new Request("TODO_CREATE");
        req.setId(name);
        req.put("board_id", board);
        req.put("name", name);
        req.put("assignee", assignee);
        final int[] code = {-1};
        // A lambda cannot assign a local variable, so the one-element array carries the code out.
        sdk.send(req, (response, id) -> code[0] = response.isSuccess() ? 0 : response.getErrorCode());
        LocalServer.idle();
        return code[0];
    }

    @Test
    public void myTodosListsWhatIsAssignedToMeAndOpensIt() {
        Activity chat = Conversation.open("Project Kickoff");
        chat.findViewById(com.belrazo.mepsdk.R.id.chat_my_todos).performClick();
        MyTodoActivity mine = (MyTodoActivity) AppStart.next();
        // Bob signs in on his own session; the list is already open and empty, and is expected to
        // pick up his to-do without being reopened.
        Sdk bob = Sdk.signIn(LocalServer.BOB, LocalServer.BOB_PASSWORD);
        assertEquals("My To-Dos", ((TextView) mine.findViewById(R.id.actionbar_title)).getText().toString());
        ListView list = mine.findViewById(android.R.id.list);
        assertEquals(0, list.getAdapter().getCount());

        // The to-do is on board-laptop, not on this conversation's board, yet it is listed because
        // it is assigned to Alice.
        assertEquals(0, createTodo(bob, "board-laptop", "Sign the order", "u-alice"));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Sign the order", list.getAdapter().getItem(0));

        list.performItemClick(null, 0, 0);
        MXStackActivity detail = Conversation.start(MXStackActivity.class, shadowOf(mine).getNextStartedActivity());
        assertEquals("Sign the order", ((TextView) detail.findViewById(R.id.tv_todo_title)).getText().toString());
        assertEquals("Assigned to Alice Adler", ((TextView) detail.findViewById(R.id.tv_assign_name)).getText().toString());
    }

    @Test
    public void aTodoNeedsATitleAndAnAssigneeFromTheBoard() {
        LocalServer.login(LocalServer.ALICE, LocalServer.ALICE_PASSWORD);
        Sdk sdk = BoardRequestClient.getSdk();
        // A blank title is rejected with 400, and so is an assignee from outside the board; Carol
        // gets 403 when she tries to create on this board.
        assertEquals(400, createTodo(sdk, "board-kickoff", "   ", null));
        assertEquals(400, createTodo(sdk, "board-kickoff", "Call the client", "u-carol"));
        Sdk carol = Sdk.signIn(LocalServer.CAROL, LocalServer.CAROL_PASSWORD);
        assertEquals(403, createTodo(carol, "board-kickoff", "Let me in", null));
    }
}
