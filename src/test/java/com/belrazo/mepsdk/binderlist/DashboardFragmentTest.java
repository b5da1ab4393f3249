package com.belrazo.mepsdk.binderlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.belrazo.binder.model.BoardRequestClient;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.isdk.Sdk;
import com.belrazo.isdk.protocol.Request;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.internal.dashboard.DashboardActivity;
import com.belrazo.mepsdk.transaction.TransactionListActivity;
import com.belrazo.mepsdk.util.ChatUtils;
import com.belrazo.testing.AppStart;
import com.belrazo.testing.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class DashboardFragmentTest {
    private Sdk hank;
    private String standupKey;
    private DashboardActivity home;

    @Before
    public void setUp() {
        // Grace's org turns home on (seed): the app starts on the dashboard.
        LocalServer.login(LocalServer.GRACE, LocalServer.GRACE_PASSWORD);
        hank = Sdk.signIn(LocalServer.HANK, LocalServer.HANK_PASSWORD);
        LocalServer.scheduleMeet(hank, "Budget review", 86400000L, "u-grace");
        String standup = LocalServer.scheduleMeet(hank, "Standup", 60000L, "u-grace");
        standupKey = hank.getStringProperty(standup, "", "meet_session_key");
        LocalServer.send(hank, "START_MEET", "session_key", standupKey);
        // The banner's pulse restarts itself for as long as it shows: once the splash is up,
        // frames run only as the test's clock moves.
        home = (DashboardActivity) AppStart.launch(screen -> ShadowChoreographer.setPaused(true));
        settle();
    }

    /**
     * Runs the main looper a little way on: with the frames paused, the views' next frame (and the
     * sync barrier it lifts) comes only as the clock moves.
     */
    private static void settle() {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    private int rows(int id) {
        return ((RecyclerView) home.findViewById(id)).getAdapter().getItemCount();
    }

    @Test
    public void homeShowsGreetingMeetsChatsAndTransactions() throws InterruptedException {
        assertEquals(ChatUtils.getGreeting(), text(R.id.tv_welcome));
        assertEquals("Grace Gray", text(R.id.tv_user_name));
        // The meet going on, as a banner to join.
        assertEquals(View.VISIBLE, home.findViewById(R.id.ex_meet_layout).getVisibility());
        assertEquals("Standup", text(R.id.tv_meet_count));
        // The upcoming meets arrive from the refresh timer's first run.
        for (int i = 0; i < 100 && rows(R.id.recyclerView_meets) < 2; i++) {
            Thread.sleep(20);
            settle();
        }
        assertEquals(2, rows(R.id.recyclerView_meets));
        // Her client Jade's chat (seed), and her team's chat and the office chairs' flow.
        assertEquals(1, rows(R.id.recyclerView_team_members));
        assertEquals(2, rows(R.id.recyclerView_projects));
        assertEquals(View.GONE, home.findViewById(R.id.layout_project_more).getVisibility());
        // Grace has an approval to do in "Office Chairs".
        assertEquals(View.VISIBLE, home.findViewById(R.id.layout_transaction).getVisibility());
        home.findViewById(R.id.layout_transaction).performClick();
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(TransactionListActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void tappingTheBannerJoinsTheMeet() {
        home.findViewById(R.id.ex_meet_layout).performClick();
        settle();
        assertTrue(MeetManager.isCurrentMeet(standupKey));
    }

    @Test
    public void moreProjectsThanThreeShowTheMoreLink() {
        for (String name : new String[]{"Budget", "Hiring"}) {
            Request create = new Request("BOARD_CREATE");
            create.setId("create" + name);
            create.put("name", name);
            create.put("user_ids", Collections.singletonList("u-hank"));
            create.put("is_group", true);
            BoardRequestClient.getSdk().send(create);
            settle();
        }
        assertEquals(3, rows(R.id.recyclerView_projects));
        assertEquals(View.VISIBLE, home.findViewById(R.id.layout_project_more).getVisibility());
        assertEquals("1 more projects", text(R.id.tv_project_more_count));
        home.findViewById(R.id.layout_project_more).performClick();
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(ProjectListFragment.class.getName(), opened.getStringExtra("mx_fragment_class"));
    }
}
