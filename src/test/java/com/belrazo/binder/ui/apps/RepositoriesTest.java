/*
 * Checks which entry buttons a conversation offers, and that switching one off on the More screen
 * removes it. Entries are compared as one comma-joined string, so both their order and their
 * membership are checked.
 */
package com.belrazo.binder.ui.apps;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.common.framework.R;
import com.belrazo.mepsdk.domain.OpenChat;
import com.belrazo.testing.Conversation;
import com.belrazo.testing.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RepositoriesTest {

    @Test
    public void switchingAnEntryOffTakesItOutOfTheConversation() {
        OpenChat.ChatActivity chat = Conversation.open("Project Kickoff");
        assertEquals("Files, Photo Library, Note, To-Do, More", Conversation.entries(chat));

        MXStackActivity screen = Conversation.start(MXStackActivity.class, Conversation.tapEntry(chat, "More"));
        ListView list = screen.findViewById(android.R.id.list);
        assertEquals(3, list.getAdapter().getCount());
        // Clicks row position 1, the second of three, with row id 50; given the expected result,
        // this is the row that switches Note off.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 50);
        // The right-hand action bar button commits the change, and idle() lets it settle before
        // the entries are read again.
        screen.findViewById(R.id.btn_right_text).performClick();
        LocalServer.idle();

        assertEquals("Files, Photo Library, To-Do, More", Conversation.entries(chat));
    }

    @Test
    public void aTransactionsConversationOffersOnlyNotesAndMore() {
        OpenChat.ChatActivity chat = Conversation.open("Laptop Purchase");
        // A transaction conversation such as "Laptop Purchase" is expected to show Note and More
        // and nothing else.
        assertEquals("Note, More", Conversation.entries(chat));
    }
}
