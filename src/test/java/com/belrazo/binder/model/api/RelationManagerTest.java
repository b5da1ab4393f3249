/*
 * Tests RelationManager against LocalServer with two signed-in sessions. ALICE creates a relation
 * to CAROL, and the CAROL side confirms it. The ALICE manager's listener and the relation object
 * it returned then both see the change. The second test checks that creating or confirming the
 * same relation twice is refused with 409.
 */
package com.belrazo.binder.model.api;

import static com.belrazo.testing.LocalServer.ALICE;
import static com.belrazo.testing.LocalServer.ALICE_PASSWORD;
import static com.belrazo.testing.LocalServer.CAROL;
import static com.belrazo.testing.LocalServer.CAROL_PASSWORD;
import static com.belrazo.testing.LocalServer.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.belrazo.binder.model.BoardRequestClient;
import com.belrazo.binder.model.entity.ContactMember;
import com.belrazo.isdk.Sdk;
import com.belrazo.testing.LocalServer;
import com.belrazo.testing.LocalServer.Outcome;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RelationManagerTest {

    @Test
    public void createsConfirmsAndListsRelations() {
        LocalServer.login(ALICE, ALICE_PASSWORD);
        final List<ContactMember> updated = new ArrayList<>();
        RelationManager alice = new RelationManager();
        // Only updates are collected; adds and removals are ignored here.
        alice.init(BoardRequestClient.getSdk(), new RelationService.RelationListener() {
            @Override
            public void onRelationsAdded(List<ContactMember> relations) {
            }

            @Override
            public void onRelationsUpdated(List<ContactMember> relations) {
                updated.addAll(relations);
            }

            @Override
            public void onRelationsRemoved(List<ContactMember> relations) {
            }
        });
        Outcome<Collection<ContactMember>> list = new Outcome<>();
        // The listing and the creation are both issued before one idle, and the list ends up
        // holding exactly the created relation.
        alice.retrieveRelations(list);
        Outcome<ContactMember> created = new Outcome<>();
        alice.createRelation(null, null, CAROL, null, created);
        idle();
        assertEquals(1, list.value.size());
        ContactMember relation = list.value.iterator().next();
        assertEquals(created.value.getRelationId(), relation.getRelationId());
        assertEquals("Carol", relation.getFirstName());
        // Status is 0 before confirmation and 100 after, as the later assert shows.
        assertEquals(0, relation.getStatus());

        // Carol, in a session of her own, confirms; Alice's list hears of it.
        RelationManager carol = new RelationManager();
        // Sdk.signIn opens a separate session; init accepts a null listener.
        carol.init(Sdk.signIn(CAROL, CAROL_PASSWORD), null);
        Outcome<Collection<ContactMember>> carols = new Outcome<>();
        carol.retrieveRelations(carols);
        idle();
        Outcome<String> board = new Outcome<>();
        // Confirms the single relation from CAROL's own list.
        carol.confirmRelation(carols.value.iterator().next(), board);
        idle();
        assertNotNull(board.value);
        // The object read earlier now reports 100, so the manager updates its relation objects in
        // place and passes the same one to onRelationsUpdated.
        assertEquals(100, relation.getStatus());
        assertEquals(relation, updated.get(0));
    }

    @Test
    public void aRelationIsMadeAndConfirmedOnce() {
        LocalServer.login(ALICE, ALICE_PASSWORD);
        RelationManager alice = new RelationManager();
        alice.init(BoardRequestClient.getSdk(), null);
        Outcome<ContactMember> created = new Outcome<>(), again = new Outcome<>();
        alice.createRelation("Carol", "Chen", CAROL, null, created);
        idle();
        // Issued after the first creation has completed, so the server already holds the relation.
        alice.createRelation("Carol", "Chen", CAROL, null, again);
        Outcome<String> byInviter = new Outcome<>(), twice = new Outcome<>();
        // The inviting side can confirm its own relation here; only the repeat confirmation is
        // refused.
        alice.confirmRelation(created.value, byInviter);
        idle();
        alice.confirmRelation(created.value, twice);
        idle();
        assertEquals(409, again.errorCode);
        assertNotNull(byInviter.value);
        assertEquals(409, twice.errorCode);
    }
}
