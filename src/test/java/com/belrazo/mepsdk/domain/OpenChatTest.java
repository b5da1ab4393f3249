/*
 * Exercises the chat screen that OpenChat starts, against LocalServer with Alice logged in. It
 * covers opening the "board-kickoff" conversation from the chat list, sending and receiving
 * comments, refusing blank input and non-members, and joining a board Alice was invited to. Each
 * step that sends a request is followed by LocalServer.idle(), so the request and the updates it
 * causes land before views or Sdk properties are read. Bob and Carol act through their own
 * sessions from Sdk.signIn, apart from Alice's session that BoardRequestClient.getSdk() returns.
 */
package com.belrazo.mepsdk.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.belrazo.binder.model.BoardRequestClient;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.isdk.Sdk;
import com.belrazo.isdk.protocol.Request;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.chatlist.ChatListTest;
import com.belrazo.testing.AppStart;
import com.belrazo.testing.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class OpenChatTest {
    /**
     * The board that open() opens. setUp points it at Alice's kickoff board, and
     * openingAnInvitationJoinsIt repoints it at the board Bob invites her to before calling
     * open().
     */
    private UserBinder kickoff;

    @Before
    public void setUp() {
        LocalServer.login(LocalServer.ALICE, LocalServer.ALICE_PASSWORD);
        // Built after login, so getUserId() returns Alice's id rather than that of an earlier
        // session.
        kickoff = new UserBinder(BoardRequestClient.getSdk().getUserId(), "board-kickoff");
    }

    /**
     * Opens the chat the way the app would: OpenChat.open on a plain host only records the intent
     * it starts. That intent is replayed into a real ChatActivity, which is set up and then idled
     * so its first load completes.
     */
    private ActivityController<OpenChat.ChatActivity> open() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        new OpenChat(host, null).open(kickoff);
        // Robolectric does not launch started activities; getNextStartedActivity removes and
        // returns the recorded intent, or null if open() started none.
        Intent intent = shadowOf(host).getNextStartedActivity();
        ActivityController<OpenChat.ChatActivity> chat = Robolectric.buildActivity(OpenChat.ChatActivity.class, intent).setup();
        LocalServer.idle();
        return chat;
    }

    @Test
    public void openConversationFromTheChatListAndSendMessage() {
        Activity main = AppStart.launch();
        // The row is matched by its shown title, and the click starts the chat screen that
        // AppStart.next() returns.
        ChatListTest.row(main, "Project Kickoff").performClick();
        OpenChat.ChatActivity chat = (OpenChat.ChatActivity) AppStart.next();
        assertEquals("Project Kickoff", chat.getTitle().toString());
        // Opening it marks it read (the seed leaves 2 unread).
        assertEquals(0, kickoff.getFeedUnreadCount());

        ((EditText) chat.findViewById(R.id.chat_input)).setText("Agenda is ready");
        // Sending needs the idle that follows before the feed list and the input field reflect the
        // sent message.
        chat.findViewById(R.id.chat_send).performClick();
        LocalServer.idle();

        ListView feeds = chat.findViewById(R.id.chat_feeds);
        // The list holds only the new message, shown as the sender's display name, a colon and the
        // text.
        assertEquals(1, feeds.getAdapter().getCount());
        assertEquals("Alice Adler: Agenda is ready", feeds.getAdapter().getItem(0));
        // A successful send clears the input field.
        assertEquals("", ((EditText) chat.findViewById(R.id.chat_input)).getText().toString());
        // Bob, the other member, has one more unread (the seed leaves him 2).
        Sdk bob = Sdk.signIn(LocalServer.BOB, LocalServer.BOB_PASSWORD);
        // Read through Bob's own session: the seeded count of 2 plus this message gives 3.
        assertEquals(3, bob.getLongProperty(bob.getUserId(), "board-kickoff", "feed_unread_count"));
    }

    @Test
    public void messageFromAnotherMemberArrives() {
        // open() uses the kickoff board that setUp assigned.
        OpenChat.ChatActivity chat = open().get();
        Sdk bob = Sdk.signIn(LocalServer.BOB, LocalServer.BOB_PASSWORD);
        // Bob, another member, posts through his own session, not through Alice's screen.
        Request req = new Request("BOARD_CREATE_COMMENT");
        req.setId("m1");
        req.put("board_id", "board-kickoff");
        req.put("text", "Hi Alice");
        bob.send(req);
        // After idle, the comment must appear in Alice's open chat with no action on her side, as
        // the first item.
        LocalServer.idle();
        ListView feeds = chat.findViewById(R.id.chat_feeds);
        assertEquals("Bob Baker: Hi Alice", feeds.getAdapter().getItem(0));
    }

    @Test
    public void blankMessageIsNotSentAndOutsiderIsRefused() {
        OpenChat.ChatActivity chat = open().get();
        ((EditText) chat.findViewById(R.id.chat_input)).setText("   ");
        // A whitespace-only text; after the click and idle the feed count must stay at 0.
        chat.findViewById(R.id.chat_send).performClick();
        LocalServer.idle();
        assertEquals(0, ((ListView) chat.findViewById(R.id.chat_feeds)).getAdapter().getCount());

        // Carol posts to the same board from her own session, and the test expects her request to
        // be refused.
        Sdk carol = Sdk.signIn(LocalServer.CAROL, LocalServer.CAROL_PASSWORD);
        Request req = new Request("BOARD_CREATE_COMMENT");
        req.setId("m2");
        req.put("board_id", "board-kickoff");
        req.put("text", "let me in");
        // A one-element array lets the lambda write the result back; it stays 0 if the callback
        // never runs.
        final int[] code = {0};
        carol.send(req, (response, id) -> code[0] = response.getErrorCode());
        LocalServer.idle();
        // The refusal arrives as error code 403 in the response passed to the callback.
        assertEquals(403, code[0]);
        // The refused comment must not show in Alice's chat.
        assertTrue(((ListView) chat.findViewById(R.id.chat_feeds)).getAdapter().isEmpty());
    }

    @Test
    public void openingAnInvitationJoinsIt() {
        // Bob creates a group board with Carol and then invites Alice, so Alice holds the new
        // board only through the invitation.
        Sdk bob = Sdk.signIn(LocalServer.BOB, LocalServer.BOB_PASSWORD);
        Request create = new Request("BOARD_CREATE");
        create.setId("c1");
        create.put("user_ids", java.util.Collections.singletonList("u-carol"));
        create.put("is_group", true);
        // Filled only when idle runs the create callback, which is why the invite is built after
        // the first idle.
        final String[] board = new String[1];
        bob.send(create, (response, id) -> board[0] = response.getContent().getString("board_id"));
        LocalServer.idle();
        Request invite = new Request("BOARD_INVITE");
        invite.setId("i1");
        invite.put("board_id", board[0]);
        invite.put("user_ids", java.util.Collections.singletonList("u-alice"));
        bob.send(invite);
        LocalServer.idle();
        // Repoints the field at Alice's binder for the new board, so open() opens that one.
        kickoff = new UserBinder("u-alice", board[0]);
        // Before opening, the status read for Alice on this board is 10.
        assertEquals(10, kickoff.getStatus());

        open();
        // After the chat is opened, the same binder reads status 0.
        assertEquals(0, kickoff.getStatus());
    }
}
