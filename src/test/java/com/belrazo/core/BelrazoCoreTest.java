/*
 * Tests the core's board list and local boards while signed in as Alice, with board events
 * collected by a listener added to a repository before each test. The first test reads the
 * subscribed boards, their members and the unread count. The second creates two local boards with
 * Bob, syncs one to the server and deletes both. Every step that changes boards is followed by
 * idle before its checks, which read the events and outcomes recorded by then.
 */
package com.belrazo.core;

import static com.belrazo.testing.LocalServer.ALICE;
import static com.belrazo.testing.LocalServer.ALICE_PASSWORD;
import static com.belrazo.testing.LocalServer.BOB;
import static com.belrazo.testing.LocalServer.BOB_PASSWORD;
import static com.belrazo.testing.LocalServer.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belrazo.binder.model.api.BinderEvents;
import com.belrazo.binder.model.api.BinderRepositoryImpl;
import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.util.LocalBoardUtils;
import com.belrazo.isdk.Sdk;
import com.belrazo.testing.LocalServer;
import com.belrazo.testing.LocalServer.Outcome;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BelrazoCoreTest {
    /**
     * Filled by the listener, in event order, with the binders that each created or deleted event
     * carries.
     */
    private final List<UserBinder> created = new ArrayList<>(), deleted = new ArrayList<>();

    @Before
    public void setUp() {
        LocalServer.login(ALICE, ALICE_PASSWORD);
        new BinderRepositoryImpl().addListener(new BinderEvents.BinderEventListener() {
            @Override
            public void onUserBindersCreated(List<UserBinder> binders) {
                created.addAll(binders);
            }

            @Override
            public void onUserBindersUpdated(List<UserBinder> binders) {
            }

            @Override
            public void onUserBindersDeleted(List<UserBinder> binders) {
                deleted.addAll(binders);
            }
        });
        // Runs pending server work before any test reads the core's board list.
        idle();
    }

    @Test
    public void subscribesToTheBoardsWithTheirMembers() {
        List<String> names = new ArrayList<>();
        UserBinder kickoff = null;
        for (UserBinder b : BelrazoCore.getInstance().getBinders()) {
            names.add(b.getDisplayName());
            // Keeps the last binder whose board id is board-kickoff; it stays null if none
            // matches.
            kickoff = "board-kickoff".equals(b.getBoardId()) ? b : kickoff;
        }
        // The message prints the names found, so a failure shows what was listed.
        assertTrue(names.toString(), names.contains("Project Kickoff") && names.contains("Laptop Purchase"));
        List<Member> members = kickoff.getMembers();
        assertEquals(2, members.size());
        assertTrue(kickoff.getCurrentMember().isMyself());

        ConversationManager conversations = BelrazoCore.getInstance().getConversationManager();
        // A project of the two is not their one-to-one chat.
        assertNull(conversations.getPrivateConversation("u-bob"));
        // The count goes from 2 to 0 once the kickoff board's badge is cleared, so both unread
        // items were on that board.
        assertEquals(2, conversations.getUnreadCount());
        kickoff.clearUnreadBadge(null);
        idle();
        assertEquals(0, conversations.getUnreadCount());
    }

    @Test
    public void createsSyncsAndDeletesLocalBoards() {
        // Bob's own session, used to see from his side which boards reached the server.
        Sdk bob = Sdk.signIn(BOB, BOB_PASSWORD);
        // A member built from Bob's user id alone, with an empty name.
        Member peer = new Member(bob.getUserId(), "");
        Outcome<String> first = new Outcome<>(), second = new Outcome<>(), synced = new Outcome<>();
        LocalBoardUtils.createLocalBoard(peer, first);
        LocalBoardUtils.createLocalBoard(peer, second);
        idle();
        // Each createLocalBoard call raises one created event, and the boards start out local.
        assertEquals(2, created.size());
        assertTrue(created.get(0).isLocal());
        // A local board is not yet in Bob's board list on the server.
        assertFalse(bob.getListProperty(bob.getUserId(), "", "boards").contains(first.value));

        LocalBoardUtils.syncLocalBoard(first.value, synced);
        idle();
        // Syncing reports the board's own id back, makes it non-local, gives it both members and
        // puts it in Bob's list.
        assertEquals(first.value, synced.value);
        assertFalse(created.get(0).isLocal());
        assertEquals(2, created.get(0).getMembers().size());
        assertTrue(bob.getListProperty(bob.getUserId(), "", "boards").contains(first.value));

        Outcome<Void> deleteSynced = new Outcome<>(), deleteLocal = new Outcome<>();
        LocalBoardUtils.deleteLocalBoard(first.value, deleteSynced);
        LocalBoardUtils.deleteLocalBoard(second.value, deleteLocal);
        idle();
        // Deleting a board that has been synced fails with 400, while the still-local board is
        // removed and reported in a deleted event.
        assertEquals(400, deleteSynced.errorCode);
        assertTrue(deleteLocal.completed);
        assertEquals(second.value, deleted.get(0).getBoardId());
    }
}
