/*
 * Runs CreateGroupChatAction against the local server as the signed-in user and checks the board
 * it makes. Tests cover the members and their order, the group and client flags, invitee status,
 * rejection of a chat with nobody else, and an invitee accepting from their own session. create
 * wraps the action's callback so that the result or error code lands in fields the asserts read
 * after idle.
 */
package com.belrazo.mepsdk.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.belrazo.binder.model.BoardRequestClient;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.isdk.Sdk;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.isdk.protocol.Request;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.testing.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class CreateGroupChatActionTest {
    /**
     * These stay null and 0 until a callback sets them. JUnit makes a new instance per test, so
     * nothing carries over between tests.
     */
    private UserBinder created;
    private int error;

    @Before
    public void setUp() {
        LocalServer.login(LocalServer.ALICE, LocalServer.ALICE_PASSWORD);
    }

    private void create(GroupChatParams params) {
        new CreateGroupChatAction(new ApiCallback<UserBinder>() {
            @Override
            public void onCompleted(UserBinder result) {
                created = result;
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                error = errorCode;
            }
        }).execute(params);
        // The fields are read only after idle() has processed pending work, during which the
        // callback may run.
        LocalServer.idle();
    }

    @Test
    public void groupChatWithMembersThenInvitees() {
        InviteesVO invitees = new InviteesVO();
        invitees.setEmails(Collections.singletonList("erin@acme.test"));
        create(new GroupChatParams(Arrays.asList(ContactInfo.from(new Contact("u-bob", "")),
                ContactInfo.from(new Contact("u-carol", ""))), invitees));

        assertNotNull(created);
        Sdk sdk = BoardRequestClient.getSdk();
        String board = created.getBoardId();
        // Members list the creator first, then the picked contacts, then the invitee added by
        // email.
        assertEquals(Arrays.asList("u-alice", "u-bob", "u-carol", "u-erin"), sdk.getListProperty(board, "", "members"));
        // isconversation false marks a group chat. is_external is true because a client is among
        // the members.
        assertFalse("a group chat", sdk.getBooleanProperty(board, "", "isconversation"));
        assertTrue("Carol is a client", sdk.getBooleanProperty(board, "", "is_external"));
        // The emailed invitee holds status 10 on the board, the same value the accept test starts
        // from.
        assertEquals(10, sdk.getIntProperty(board, "u-erin", "status"));
    }

    @Test
    public void aGroupChatNeedsAnotherMember() {
        // An empty member list with null invitees is rejected with INVALID_PARAMETER, and
        // onCompleted never delivers a board.
        create(new GroupChatParams(Collections.<ContactInfo>emptyList(), null));
        assertEquals(ErrorCodeUtils.INVALID_PARAMETER, error);
        assertEquals(null, created);
    }

    @Test
    public void anInviteeJoinsByAccepting() {
        InviteesVO invitees = new InviteesVO();
        invitees.setUserIds(Collections.singletonList("u-bob"));
        create(new GroupChatParams(Collections.singletonList(ContactInfo.from(new Contact("u-carol", ""))), invitees));
        String board = created.getBoardId();

        Sdk sdk = BoardRequestClient.getSdk();
        // Here the invitee's status is read with the user id first and the board second, the
        // reverse of the reads above.
        assertEquals(10, sdk.getIntProperty("u-bob", board, "status"));
        Sdk bob = Sdk.signIn(LocalServer.BOB, LocalServer.BOB_PASSWORD);
        LocalServer.Outcome<Void> again = new LocalServer.Outcome<>();
        // The accept request is sent twice with distinct ids. The first accept takes the status
        // from 10 to 0.
        for (int i = 0; i < 2; i++) {
            Request accept = new Request("BOARD_ACCEPT");
            accept.setId("accept" + i);
            accept.put("board_id", board);
            // Every response, success included, is passed to again.onError, so again ends up
            // holding the code of the second, last response.
            bob.send(accept, (response, id) -> again.onError(response.getErrorCode(), null));
            LocalServer.idle();
        }
        assertEquals(0, sdk.getIntProperty("u-bob", board, "status"));
        // There is nothing left to accept.
        assertEquals(400, again.errorCode);
    }
}
