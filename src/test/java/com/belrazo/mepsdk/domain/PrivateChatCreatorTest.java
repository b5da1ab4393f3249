package com.belrazo.mepsdk.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.belrazo.binder.model.BoardRequestClient;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.isdk.Sdk;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.testing.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PrivateChatCreatorTest {
    private final String[] chat = new String[1];
    private final ApiCallback<String> callback = new ApiCallback<String>() {
        @Override
        public void onCompleted(String boardId) {
            chat[0] = boardId;
        }

        @Override
        public void onError(int errorCode, String errorMsg) {
        }
    };

    @Before
    public void setUp() {
        LocalServer.login(LocalServer.ALICE, LocalServer.ALICE_PASSWORD);
    }

    private static Contact user(String userId) {
        return new Contact(userId, "");
    }

    @Test
    public void anExistingPrivateChatIsReused() {
        new PrivateChatCreator(callback).start(user("u-bob"));
        LocalServer.idle();
        List<String> members = BoardRequestClient.getSdk().getListProperty(chat[0], "", "members");
        assertEquals(2, members.size());
        assertTrue(members.contains("u-bob"));
    }

    @Test
    public void aNewChatIsCreatedWithTheFirstMessage() {
        new PrivateChatCreator(callback).createNonExistingChat(user("u-erin"), "  Welcome aboard  ");
        LocalServer.idle();
        assertNotNull(chat[0]);
        Sdk sdk = BoardRequestClient.getSdk();
        assertTrue(sdk.getListProperty(chat[0], "", "members").contains("u-erin"));
        List<String> feeds = sdk.getListProperty(chat[0], "", "feeds");
        assertEquals(1, feeds.size());
        assertEquals("Welcome aboard", sdk.getStringProperty(chat[0], feeds.get(0), "text"));
        // A one-to-one conversation, not a group chat.
        assertTrue(sdk.getBooleanProperty(chat[0], "", "is_conversation"));
        assertNotEquals("board-kickoff", chat[0]);
    }
}
