/*
 * Checks the global search screen reached from the main window's "Search" menu. Typing a word
 * lists chats whose name matches, then messages that contain it, and tapping a result opens that
 * chat. A message result also passes the feed id. setUp has Bob post a laptop-board message
 * containing "kickoff", so one query hits both a chat name and a message text.
 */
package com.belrazo.mepsdk.domain;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.belrazo.binder.model.BoardRequestClient;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.isdk.Sdk;
import com.belrazo.isdk.protocol.Request;
import com.belrazo.mepsdk.chatlist.ChatListTest;
import com.belrazo.testing.AppStart;
import com.belrazo.testing.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OpenGlobalSearchTest {
    /**
     * Set once per test in setUp, from the menu of a freshly launched main window.
     */
    private OpenGlobalSearch.GlobalSearchActivity search;

    @Before
    public void setUp() {
        LocalServer.login(LocalServer.ALICE, LocalServer.ALICE_PASSWORD);
        Sdk bob = Sdk.signIn(LocalServer.BOB, LocalServer.BOB_PASSWORD);
        Request req = new Request("BOARD_CREATE_COMMENT");
        req.setId("m1");
        req.put("board_id", "board-laptop");
        req.put("text", "The quote for the kickoff dinner is in");
        bob.send(req);
        LocalServer.idle();

        // The main window's search.
        search = (OpenGlobalSearch.GlobalSearchActivity) ChatListTest.fromMenu(AppStart.launch(), "Search");
    }

    /**
     * Sets the query text and idles so the search finishes. The same results list is returned for
     * every query.
     */
    private ListView typeAndSearch(String text) {
        ((EditText) search.findViewById(com.belrazo.common.framework.R.id.global_search_input)).setText(text);
        LocalServer.idle();
        return search.findViewById(com.belrazo.common.framework.R.id.global_search_results);
    }

    /**
     * Reads the Parcels-wrapped UserBinderVO in the intent's "chat" extra and returns its board
     * id.
     */
    private static String chatOf(Intent intent) {
        UserBinderVO vo = Parcels.unwrap(intent.getParcelableExtra("chat"));
        return vo.getUserBinder().getBoardId();
    }

    @Test
    public void findsChatsByNameThenMessagesAndOpensThem() {
        ListView results = typeAndSearch("kickoff");
        // Name hits come before message hits: the chat named Project Kickoff first, then the
        // laptop message prefixed with its chat's name.
        assertEquals(2, results.getAdapter().getCount());
        assertEquals("Project Kickoff", results.getAdapter().getItem(0));
        assertEquals("Laptop Purchase: The quote for the kickoff dinner is in", results.getAdapter().getItem(1));

        // Each click records one started intent, and getNextStartedActivity consumes it, so the
        // second click's intent is read separately.
        shadowOf(results).performItemClick(0);
        Intent opened = shadowOf(search).getNextStartedActivity();
        assertEquals(OpenChat.ChatActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("board-kickoff", chatOf(opened));

        shadowOf(results).performItemClick(1);
        opened = shadowOf(search).getNextStartedActivity();
        assertEquals("board-laptop", chatOf(opened));
        // A message result also carries "feed_id", which must equal the first id in the laptop
        // board's feeds list.
        assertEquals(BoardRequestClient.getSdk().getListProperty("board-laptop", "", "feeds").get(0),
                opened.getStringExtra("feed_id"));
    }

    @Test
    public void blankOrUnknownWordsFindNothing() {
        // Both whitespace-only text and a word found nowhere give an empty list.
        assertEquals(0, typeAndSearch("   ").getAdapter().getCount());
        assertEquals(0, typeAndSearch("zebra").getAdapter().getCount());
    }
}
