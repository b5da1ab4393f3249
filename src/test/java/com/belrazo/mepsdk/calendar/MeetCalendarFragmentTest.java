/*
 * Exercises the meetings tab in Alice's main window against the local server, with Bob scheduling,
 * starting and inviting through his own session. Each test schedules meets, opens the tab through
 * Meetings.tab and finds rows by meet title. The cases cover the list and day strip following
 * changes, pull-to-refresh, cancelling, tapping a strip day, joining a live meet, declining with a
 * message to the host and playing a recording.
 */
package com.belrazo.mepsdk.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.model.BoardRequestClient;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.util.DateKeyUtil;
import com.belrazo.binder.ui.vo.CalendarDayVO;
import com.belrazo.isdk.Sdk;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.domain.OpenChat;
import com.belrazo.mepsdk.meet.details.MeetDetailsFragment;
import com.belrazo.testing.AppStart;
import com.belrazo.testing.LocalServer;
import com.belrazo.testing.Meetings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

/** The meetings tab of Alice's main window, the app started from its launcher; Bob acts through his own session. */
@RunWith(RobolectricTestRunner.class)
public class MeetCalendarFragmentTest {
    /**
     * One day in milliseconds, 86,400,000, used as the offset from now when scheduling.
     */
    private static final long DAY = 24 * 3600 * 1000L;
    private Sdk alice, bob;

    @Before
    public void setUp() {
        LocalServer.login(LocalServer.ALICE, LocalServer.ALICE_PASSWORD);
        alice = BoardRequestClient.getSdk();
        bob = Sdk.signIn(LocalServer.BOB, LocalServer.BOB_PASSWORD);
    }

    private static String action(View row) {
        // Reads the text on a row's action button, which tells Cancel from Join.
        return ((TextView) row.findViewById(R.id.btn_action)).getText().toString();
    }

    @Test
    public void listAndDayStripShowTheMeetsFollowChangesRefreshAndCancel() throws Exception {
        LocalServer.scheduleMeet(alice, "Design review", 2 * DAY);
        Activity main = Meetings.tab();
        // Alice hosts this meet, so its row offers Cancel.
        assertEquals("Cancel", action(Meetings.row(main, "Design review")));
        CalendarView strip = main.findViewById(R.id.list_calendar);
        int marked = 0;
        for (CalendarDayVO day : strip.getDataList()) {
            marked += day.hasMeet() ? 1 : 0;
        }
        // With one meet scheduled, exactly one day of the strip is marked.
        assertEquals(1, marked);

        LocalServer.scheduleMeet(bob, "Budget", DAY, "u-alice");
        // Bob's invite shows up in the open list without the test asking for a refresh.
        assertNotNull(Meetings.row(main, "Budget"));

        SwipeRefreshLayout refresh = main.findViewById(R.id.refresh_layout);
        // The refresh listener is held in a private field, so reflection reads it to fire a
        // refresh the way a pull would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // Refreshing is switched on first, so the check after idle shows the refresh turned it
        // off.
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        LocalServer.idle();
        assertFalse(refresh.isRefreshing());
        assertNotNull(Meetings.row(main, "Budget"));

        Meetings.row(main, "Design review").findViewById(R.id.btn_action).performClick();
        LocalServer.idle();
        // Cancelling removes the row once the server has run the request.
        assertNull(Meetings.row(main, "Design review"));
    }

    @Test
    public void tappingADayInTheStripScrollsTheListToItsMeets() {
        // One meet per day for 24 days, so the day-five rows sit well down the list.
        for (int i = 1; i <= 24; i++) {
            LocalServer.scheduleMeet(alice, "Sync " + i, i * DAY);
        }
        Activity main = Meetings.tab();
        CalendarView strip = main.findViewById(R.id.list_calendar);
        String key = DateKeyUtil.format(System.currentTimeMillis() + 5 * DAY);
        int day = 0;
        // Skips strip cells that have no date and stops at the cell whose date formats to the key
        // for five days from now.
        while (strip.getDataList().get(day).getDate() == null
                || !key.equals(DateKeyUtil.format(strip.getDataList().get(day).getDate().getTime()))) {
            day++;
        }
        // Scrolling and laying out first puts the cell on screen, since
        // findViewHolderForAdapterPosition returns holders only for laid-out positions.
        strip.scrollToPosition(day);
        Meetings.layout(main);
        strip.findViewHolderForAdapterPosition(day).itemView.performClick();
        Meetings.layout(main);
        RecyclerView list = main.findViewById(R.id.list_meet);
        View first = list.getLayoutManager().findViewByPosition(
                ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition());
        // After the tap, the list's first visible row is the day-five meet.
        assertNotNull(Meetings.row(first, "Sync 5"));
    }

    @Test
    public void joiningALiveMeetOpensItsScreen() {
        // Bob starts the meet he invited Alice to, so her row offers Join.
        Meetings.command(bob, LocalServer.scheduleMeet(bob, "Standup", DAY, "u-alice"), "START_MEET");
        Activity main = Meetings.tab();
        View standup = Meetings.row(main, "Standup");
        assertEquals("Join", action(standup));
        standup.findViewById(R.id.btn_action).performClick();
        LocalServer.idle();
        assertTrue(MeetManager.isMeetInProgress());
        // Joining starts the meet and opens the screen that carries the details fragment.
        assertEquals(MeetDetailsFragment.class.getName(), AppStart.next().getIntent().getStringExtra("mx_fragment_class"));
    }

    @Test
    public void decliningDropsTheMeetAndOffersAMessageToTheHost() {
        LocalServer.scheduleMeet(bob, "Offsite", DAY, "u-alice");
        Activity main = Meetings.tab();
        View offsite = Meetings.row(main, "Offsite");
        // As an invitee, Alice's row shows the reject button.
        assertEquals(View.VISIBLE, offsite.findViewById(R.id.btn_reject).getVisibility());
        offsite.findViewById(R.id.btn_reject).performClick();
        LocalServer.idle();
        // Declining drops the meet from her list and then asks whether to leave the host a
        // message.
        assertNull(Meetings.row(main, "Offsite"));

        AlertDialog hint = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Do you want to leave a message for the host?",
                ((TextView) hint.findViewById(android.R.id.message)).getText().toString());
        hint.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LocalServer.idle();
        Activity chat = AppStart.next();
        // Confirming opens a chat with Bob.
        assertTrue(chat instanceof OpenChat.ChatActivity);
        // Their one-to-one chat, not Project Kickoff, a project of the two.
        assertEquals("Bob Baker", chat.getTitle().toString());
    }

    @Test
    public void playingARecordingOpensTheMeetsConversationWhereItPlays() {
        String board = LocalServer.scheduleMeet(alice, "Retro", DAY);
        Meetings.command(alice, board, "START_MEET");
        // Starting and then ending the meet leaves a recording to play.
        Meetings.command(alice, board, "END_MEET");
        Activity main = Meetings.tab();
        Meetings.row(main, "Retro").findViewById(R.id.tv_play).performClick();
        Activity chat = AppStart.next();
        assertTrue(chat instanceof OpenChat.ChatActivity);
        Meetings.layout(chat);
        ListView feeds = chat.findViewById(R.id.chat_feeds);
        // The opened chat holds one feed, the recording, named after the meet with .mp4.
        assertEquals(1, feeds.getCount());
        assertTrue(feeds.getItemAtPosition(0).toString().endsWith(": Retro.mp4"));
        feeds.performItemClick(feeds.getChildAt(0), 0, 0);
        Intent play = shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        // Tapping the feed views a URI whose last segment is the meet's meet_record_resource
        // value.
        assertEquals(alice.getStringProperty(board, "", "meet_record_resource"), play.getData().getLastPathSegment());
    }
}
