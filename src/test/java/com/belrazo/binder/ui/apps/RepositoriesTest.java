package com.belrazo.binder.ui.apps;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.belrazo.binder.ui.app.AppConfig;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.common.framework.R;
import com.belrazo.mepsdk.domain.OpenChat;
import com.belrazo.testing.Conversation;
import com.belrazo.testing.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RepositoriesTest {

    @Before
    public void setUp() {
        AppConfig.getInstance().setContext(RuntimeEnvironment.getApplication());
        LocalServer.login(LocalServer.ALICE, LocalServer.ALICE_PASSWORD);
    }

    @Test
    public void switchingAnEntryOffTakesItOutOfTheConversation() {
        OpenChat.ChatActivity chat = Conversation.open("board-kickoff");
        assertEquals("Files, Photo Library, Note, To-Do, More", Conversation.entries(chat));

        MXStackActivity screen = Conversation.start(MXStackActivity.class, Conversation.tapEntry(chat, "More"));
        ListView list = screen.findViewById(android.R.id.list);
        assertEquals(3, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 50);
        screen.findViewById(R.id.btn_right_text).performClick();
        LocalServer.idle();

        assertEquals("Files, Photo Library, To-Do, More", Conversation.entries(chat));
    }

    @Test
    public void aTransactionsConversationOffersOnlyNotesAndMore() {
        OpenChat.ChatActivity chat = Conversation.open("board-laptop");
        assertEquals("Note, More", Conversation.entries(chat));
    }
}
