/*
 * Checks, against the local test server, that subscribing to teams as a signed-in user delivers
 * each team with its member list, and that a member can then be found by email through the same
 * manager. Login comes before the manager is created, and idle() runs before the outcome is read,
 * because the subscription reports its result asynchronously.
 */
package com.belrazo.binder.model.api;

import static com.belrazo.testing.LocalServer.ALICE;
import static com.belrazo.testing.LocalServer.ALICE_PASSWORD;
import static com.belrazo.testing.LocalServer.BOB;
import static com.belrazo.testing.LocalServer.idle;
import static org.junit.Assert.assertEquals;

import com.belrazo.binder.model.entity.Team;
import com.belrazo.binder.model.entity.TeamMembership;
import com.belrazo.testing.LocalServer;
import com.belrazo.testing.LocalServer.Outcome;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collection;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TeamManagerTest {

    @Test
    public void subscribesToTeamsWithTheirMembers() {
        LocalServer.login(ALICE, ALICE_PASSWORD);
        TeamManager teams = new TeamManager();
        Outcome<Collection<Team>> outcome = new Outcome<>();
        teams.subscribeTeams(outcome);
        idle();
        // The first team in the delivered collection is taken as the sales team, so the test
        // relies on the seeded data's iteration order.
        Team sales = outcome.value.iterator().next();
        assertEquals("Sales Team", sales.getName());
        List<TeamMembership> members = sales.getMembers();
        assertEquals(2, members.size());
        // Index 1 is the second member, where Bob is expected; each membership also carries its
        // team's name.
        assertEquals("Bob", members.get(1).getFirstName());
        assertEquals("Sales Team", members.get(1).getTeamName());
        assertEquals("Bob", teams.findMemberByEmail(BOB).getFirstName());
    }
}
