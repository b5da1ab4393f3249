/*
 * Runs four SearchApiImpl searches at once as ALICE against LocalServer's seeded data. After a
 * single idle() it checks each result by its count or its first entry.
 */
package com.belrazo.binder.model.api;

import static com.belrazo.testing.LocalServer.ALICE;
import static com.belrazo.testing.LocalServer.ALICE_PASSWORD;
import static com.belrazo.testing.LocalServer.idle;
import static org.junit.Assert.assertEquals;

import com.belrazo.binder.model.entity.SequencedItem;
import com.belrazo.binder.model.entity.SimpleContact;
import com.belrazo.binder.model.entity.Team;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.testing.LocalServer;
import com.belrazo.testing.LocalServer.Outcome;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchApiImplTest {

    @Test
    public void searchesContactsTeamsMembersAndBoards() {
        LocalServer.login(ALICE, ALICE_PASSWORD);
        SearchApi search = new SearchApiImpl();
        Outcome<List<SimpleContact>> contacts = new Outcome<>();
        Outcome<List<Team>> teams = new Outcome<>();
        Outcome<List<SequencedItem>> members = new Outcome<>();
        Outcome<List<UserBinder>> boards = new Outcome<>();
        // The upper-case query finds the one contact whose name holds it in a different case, so
        // matching ignores case.
        search.searchContacts("BAK", contacts);
        search.searchTeams("sales", teams);
        search.searchGroups("dunn", members);
        search.searchBinders("kick", 0, 10, false, boards);
        // A single idle delivers all four replies; none of them is read before it.
        idle();
        assertEquals(1, contacts.value.size());
        assertEquals("Bob Baker", contacts.value.get(0).buildDisplayName());
        assertEquals("Sales Team", teams.value.get(0).getName());
        assertEquals("dave@acme.test", members.value.get(0).getEmail());
        assertEquals(1, boards.value.size());
        assertEquals("Project Kickoff", boards.value.get(0).getDisplayName());
    }
}
