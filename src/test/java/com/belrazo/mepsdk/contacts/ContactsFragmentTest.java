/*
 * Exercises the contacts tab of the main window for a signed-in user. setUp creates a confirmed
 * client relation through RelationManager, launches the app and moves the pager to the contacts
 * page. The tests read the list's row titles, open a profile, revisit the tab, and search with the
 * scope tabs and paging. openContactsTab and invite are public statics that InvitationFragmentTest
 * calls too. Every step that changes state is followed by idle() before anything is read.
 */
package com.belrazo.mepsdk.contacts;

import static com.belrazo.testing.LocalServer.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.belrazo.binder.model.BoardRequestClient;
import com.belrazo.binder.model.api.RelationManager;
import com.belrazo.binder.model.entity.ContactMember;
import com.belrazo.binder.ui.vo.ContactVO;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.profile.ProfileDetailsActivity;
import com.belrazo.testing.AppStart;
import com.belrazo.testing.LocalServer;
import com.belrazo.testing.LocalServer.Outcome;
import com.belrazo.testing.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContactsFragmentTest {
    private Activity main;
    /**
     * listsItsContactsAgainAfterAVisitToSettings reassigns this field after paging back, so later
     * reads in that test use the view found then.
     */
    private RecyclerView list;

    /** Alice, with Carol as a client, on the contacts tab of the main window. */
    @Before
    public void setUp() {
        LocalServer.login(LocalServer.ALICE, LocalServer.ALICE_PASSWORD);
        invite("carol@client.test", true);
        main = openContactsTab();
        list = main.findViewById(R.id.contact_recycleview);
    }

    /** Starts the app from its launcher and shows the main window's contacts tab. */
    public static Activity openContactsTab() {
        Activity main = AppStart.launch();
        ((ViewPager) main.findViewById(R.id.landing_pager)).setCurrentItem(1, false);
        idle();
        return main;
    }

    /** A relation of Alice's with this email, confirmed (the invitation sent) or not. */
    public static void invite(String email, boolean confirm) {
        RelationManager relations = new RelationManager();
        relations.init(BoardRequestClient.getSdk(), null);
        Outcome<ContactMember> created = new Outcome<>();
        relations.createRelation("Pat", email.substring(0, email.indexOf('@')), email, null, created);
        idle();
        if (confirm) {
            // created.value is only set once the idle() above has delivered the createRelation
            // result; confirming without it would pass an unset value.
            relations.confirmRelation(created.value, new Outcome<String>());
            idle();
        }
    }

    @Test
    public void listsYourContactsAndSuggestedOnesAndOpensAProfile() {
        List<String> titles = Screens.titles(list);
        // Titles between the first header and Suggested are the user's contacts. The same people
        // appear again after Suggested.
        assertEquals("Your Contacts", titles.get(0));
        assertTrue(titles.toString(), titles.subList(0, titles.indexOf("Suggested")).containsAll(
                Arrays.asList("Bob Baker", "Carol Chen")));
        // Bob shares the team and boards with Alice, Carol her client chat.
        assertTrue(titles.toString(), titles.subList(titles.indexOf("Suggested"), titles.size()).containsAll(
                Arrays.asList("Bob Baker", "Carol Chen")));

        Screens.row(list, "Bob Baker").performClick();
        // The row click starts ProfileDetailsActivity, whose user extra is a Parceler-wrapped
        // ContactVO holding the contact's id.
        Intent profile = shadowOf(main).getNextStartedActivity();
        assertEquals(ProfileDetailsActivity.class.getName(), profile.getComponent().getClassName());
        ContactVO user = Parcels.unwrap(profile.getParcelableExtra("user"));
        assertEquals("u-bob", user.getContact().getUserId());
    }

    @Test
    public void listsItsContactsAgainAfterAVisitToSettings() {
        ViewPager pager = main.findViewById(R.id.landing_pager);
        // The test leaves for page 3 and comes back to page 1, idling after each move, to check
        // that the list is filled again when the tab returns.
        pager.setCurrentItem(3, false);
        idle();
        pager.setCurrentItem(1, false);
        idle();
        list = main.findViewById(R.id.contact_recycleview);
        assertTrue(Screens.titles(list).contains("Carol Chen"));
    }

    @Test
    public void searchesAllInternalAndClientsAndPagesOnScroll() {
        // The search item sits on the support action bar's Toolbar. Expanding it shows three scope
        // tabs, the third labelled Clients.
        Toolbar bar = main.findViewById(android.support.v7.appcompat.R.id.action_bar);
        MenuItem searchItem = bar.getMenu().findItem(R.id.menu_item_search);
        searchItem.expandActionView();
        SearchView search = (SearchView) searchItem.getActionView();
        TabLayout tabs = main.findViewById(R.id.tabs);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        assertEquals("Clients", tabs.getTabAt(2).getText());

        search.setQuery("chen", false);
        // The main looper is advanced 800 ms of virtual time so the query's delayed work can run
        // before the list is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertTrue(Screens.titles(list).contains("Carol Chen"));
        tabs.getTabAt(1).select();
        idle();
        // The second scope tab finds nothing for this query and shows the empty view. The Clients
        // tab lists the client under both headers.
        assertEquals(View.VISIBLE, main.findViewById(R.id.no_data_contacts).getVisibility());
        tabs.getTabAt(2).select();
        idle();
        assertEquals(Arrays.asList("Your Contacts", "Carol Chen", "Suggested", "Carol Chen"), Screens.titles(list));

        // A search answers 100 at a time; the next page comes when the list is scrolled to its end.
        for (int i = 0; i < 105; i++) {
            // Creates 105 more client relations, so a search for pat passes one 100-result page by
            // 5.
            invite("pat" + i + "@client.test", true);
        }
        tabs.getTabAt(0).select();
        idle();
        search.setQuery("pat", false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        // After the first page the adapter holds 101 items: the 100 results plus one other row.
        assertEquals(101, list.getAdapter().getItemCount());
        // Scrolling to position 100, the last item, reaches the list's end. Two seconds of looper
        // time let the next page load.
        list.smoothScrollToPosition(100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The 105 found, then (once all came) the suggested ones: the same people, met in chats.
        assertEquals(2 + 105 + 105, list.getAdapter().getItemCount());
    }
}
