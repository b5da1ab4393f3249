/*
 * Drives the main window's chat list after the app is launched. Tests read the rows shown,
 * long-press a row and pick from its menu, pick options-menu entries and switch the filter tabs,
 * then check ordering, filtering, unread badges and the invitation banner. The public static
 * helpers names, row, longPress and fromMenu are also called from other test classes, so changing
 * how they read the screen changes those tests too. names lays the list out itself, so rows exist
 * before they are read.
 */
package com.belrazo.mepsdk.chatlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.belrazo.binder.model.BoardRequestClient;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.isdk.Sdk;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.contacts.InvitationFragment;
import com.belrazo.mepsdk.domain.OpenChatSetting;
import com.belrazo.testing.AppStart;
import com.belrazo.testing.LocalServer;
import com.belrazo.testing.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The chat list, the main window's first tab, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class ChatListTest {

    @Before
    public void setUp() {
        LocalServer.login(LocalServer.ALICE, LocalServer.ALICE_PASSWORD);
    }

    /** The rows of the chat list as shown: each chat's or meet's name. */
    public static List<String> names(Activity main) {
        RecyclerView list = main.findViewById(R.id.timeline_binder_list);
        // Pending work is settled before layout, so the adapter holds current data when its rows
        // are bound.
        LocalServer.idle();
        // Under Robolectric the RecyclerView gets no size from a window, so it is measured and
        // laid out by hand at 1080 by 4000 pixels. Without this it has no child rows; rows that
        // would fall below 4000 pixels are not bound and would be missed.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // A chat row has timeline_chat_name and a meet row has timeline_meet_name, and the
            // second is used when the first is absent. A row with neither makes getText throw a
            // NullPointerException.
            TextView name = row.findViewById(R.id.timeline_chat_name);
            names.add(String.valueOf((name != null ? name : (TextView) row.findViewById(R.id.timeline_meet_name)).getText()));
        }
        return names;
    }

    public static View row(Activity main, String name) {
        int i = names(main).indexOf(name);
        // Java builds the failure message before assertTrue runs, so every call lays the list out
        // a second time through names.
        assertTrue(name + " in " + names(main), i >= 0);
        // Index i matches names' i-th entry because both walk the same laid-out children.
        return ((RecyclerView) main.findViewById(R.id.timeline_binder_list)).getChildAt(i);
    }

    /** Long-presses the chat's row and picks the entry of the menu; the menu's entries. */
    public static List<String> longPress(Activity main, String name, String entry) {
        row(main, name).performLongClick();
        // The long press must raise a list AlertDialog. The latest dialog is cast to one, so any
        // other dialog type fails with ClassCastException.
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        ListAdapter entries = menu.getListView().getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < entries.getCount(); i++) {
            titles.add(entries.getItem(i).toString());
        }
        // If the entry is absent nothing is clicked and only the titles come back. A test can
        // therefore read the menu without choosing anything.
        if (titles.contains(entry)) {
            // The item index is the title's position in the adapter's order.
            shadowOf(menu).clickOnItem(titles.indexOf(entry));
            LocalServer.idle();
        }
        return titles;
    }

    /** Picks the entry of the screen's options menu; the screen it opens. */
    public static Activity fromMenu(Activity screen, String title) {
        // Titles are matched exactly and the first match wins. A disabled match fails the test
        // instead of being skipped.
        Menu menu = shadowOf(screen).getOptionsMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (title.equals(menu.getItem(i).getTitle().toString())) {
                assertTrue(title + " enabled", menu.getItem(i).isEnabled());
                screen.onOptionsItemSelected(menu.getItem(i));
                // The screen returned is the activity that AppStart.next() reports, i.e. the one
                // the selection started.
                return AppStart.next();
            }
        }
        throw new AssertionError("No " + title + " in the menu");
    }

    private static void pickFilter(Activity main, int index) {
        TabLayout tabs = main.findViewById(R.id.timeline_filter_tabs);
        tabs.getTabAt(index).select();
        LocalServer.idle();
    }

    @Test
    public void listsMeetsFirstThenChatsAndFiltersThem() {
        // A meet from the BOB session and a relation with CAROL are seeded before launch, so the
        // launched list already contains them.
        LocalServer.scheduleMeet(Sdk.signIn(LocalServer.BOB, LocalServer.BOB_PASSWORD), "Standup", 60000L, "u-alice");
        LocalServer.send(BoardRequestClient.getSdk(), "CREATE_RELATION", "email", LocalServer.CAROL);
        Sdk carol = Sdk.signIn(LocalServer.CAROL, LocalServer.CAROL_PASSWORD);
        // The relation id is the first entry of the invited user's own relations list, and it is
        // confirmed from that user's session.
        LocalServer.send(carol, "CONFIRM_RELATION", "relation_id", carol.getListProperty("u-carol", "", "relations").get(0));

        Activity main = AppStart.launch();
        // Meets come before chats. Tab 2 then keeps only the one-to-one chat, and tab 1 keeps
        // every other row.
        assertEquals("[Standup, Personal room, Carol Chen, Project Kickoff, Laptop Purchase]", names(main).toString());
        pickFilter(main, 2);
        assertEquals("[Carol Chen]", names(main).toString());
        pickFilter(main, 1);
        assertEquals("[Standup, Personal room, Project Kickoff, Laptop Purchase]", names(main).toString());
    }

    @Test
    public void longPressMarksAsReadThenOpensSettings() {
        Activity main = AppStart.launch();
        // The badge shows 2 unread before Mark as Read and is GONE after it. The second long press
        // offers only Settings, so that entry drops once nothing is unread.
        assertEquals("2", ((TextView) row(main, "Project Kickoff").findViewById(R.id.timeline_chat_unread)).getText().toString());
        assertEquals("[Mark as Read, Settings]", longPress(main, "Project Kickoff", "Mark as Read").toString());
        assertEquals(View.GONE, row(main, "Project Kickoff").findViewById(R.id.timeline_chat_unread).getVisibility());

        assertEquals("[Settings]", longPress(main, "Project Kickoff", "Settings").toString());
        assertTrue(AppStart.next() instanceof OpenChatSetting.ChatSettingActivity);
    }

    @Test
    public void theInvitationBannerOpensTheInvitations() {
        // The seed's invitation of Bob's to Kim was created and never sent.
        Activity main = AppStart.startLinked(LocalServer.BOB, LocalServer.BOB_PASSWORD);
        assertEquals(View.VISIBLE, main.findViewById(R.id.timeline_invitation_banner).getVisibility());
        assertEquals("1 invitation to send", ((TextView) main.findViewById(R.id.timeline_invitation_subtitle)).getText().toString());
        main.findViewById(R.id.timeline_invitation_banner).performClick();
        // Robolectric records the started intent without creating the activity. The
        // MXStackActivity is therefore built from that intent by hand, and its mx_fragment_class
        // extra names the fragment it shows.
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(InvitationFragment.class.getName(), opened.getStringExtra("mx_fragment_class"));
        Activity invitations = Robolectric.buildActivity(MXStackActivity.class, opened).setup().get();
        LocalServer.idle();
        assertEquals(Collections.singletonList("Kim Kato"), Screens.titles(invitations.findViewById(R.id.recyclerView_init)));
    }
}
