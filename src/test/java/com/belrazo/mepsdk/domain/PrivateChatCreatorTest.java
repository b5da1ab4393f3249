/*
 * Covers one-to-one chats. From a contact's profile, the chat action creates a chat with that
 * contact and returns the same board on a second tap. PrivateChatCreator.createNonExistingChat
 * creates a conversation that carries the trimmed first message. Results are read from Alice's Sdk
 * properties after LocalServer.idle(), so the creation requests have completed.
 */
package com.belrazo.mepsdk.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.belrazo.binder.model.BoardRequestClient;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.mepsdk.R;
import com.belrazo.testing.AppStart;
import com.belrazo.testing.Screens;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.isdk.Sdk;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.testing.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PrivateChatCreatorTest {
    /**
     * Holds the board id passed to onCompleted; it stays null until the callback runs, and the
     * test asserts it is set.
     */
    private final String[] chat = new String[1];
    private final ApiCallback<String> callback = new ApiCallback<String>() {
        @Override
        public void onCompleted(String boardId) {
            chat[0] = boardId;
        }

        // Errors are not recorded; a failed creation shows up as chat[0] still being null.
        @Override
        public void onError(int errorCode, String errorMsg) {
        }
    };

    @Before
    public void setUp() {
        LocalServer.login(LocalServer.ALICE, LocalServer.ALICE_PASSWORD);
    }

    /**
     * Builds a Contact from the user id alone, with an empty string as the second constructor
     * argument.
     */
    private static Contact user(String userId) {
        return new Contact(userId, "");
    }

    /** The chat that the profile's chat action opens. */
    private static String chatFromProfile(Activity profile) {
        // The tap starts the chat screen, whose intent holds a Parcels-wrapped UserBinderVO in its
        // "chat" extra.
        profile.findViewById(R.id.profile_detail_misc_chat).performClick();
        UserBinderVO vo = Parcels.unwrap(AppStart.next().getIntent().getParcelableExtra("chat"));
        return vo.getUserBinder().getBoardId();
    }

    /** From the contacts tab: a contact's profile, its chat action, twice. */
    @Test
    public void chatWithAContactCreatesTheirOneToOneChatThenReusesIt() {
        Activity main = AppStart.launch();
        ((ViewPager) main.findViewById(R.id.landing_pager)).setCurrentItem(1, false);
        // Idles after switching to the contacts page, so its list is filled before a row is looked
        // up.
        LocalServer.idle();
        Screens.row((RecyclerView) main.findViewById(R.id.contact_recycleview), "Bob Baker").performClick();
        Activity profile = AppStart.next();
        String chat = chatFromProfile(profile);
        // Not Project Kickoff, a project of the two.
        assertNotEquals("board-kickoff", chat);
        // The new chat has exactly two members, and one of them must be u-bob.
        List<String> members = BoardRequestClient.getSdk().getListProperty(chat, "", "members");
        assertEquals(2, members.size());
        assertTrue(members.contains("u-bob"));
        // A second tap yields the same board, so an existing one-to-one chat is reused instead of
        // created again.
        assertEquals(chat, chatFromProfile(profile));
    }

    @Test
    public void aNewChatIsCreatedWithTheFirstMessage() {
        // The message has leading and trailing spaces; the stored feed text must be the trimmed
        // "Welcome aboard".
        new PrivateChatCreator(callback).createNonExistingChat(user("u-erin"), "  Welcome aboard  ");
        LocalServer.idle();
        assertNotNull(chat[0]);
        Sdk sdk = BoardRequestClient.getSdk();
        assertTrue(sdk.getListProperty(chat[0], "", "members").contains("u-erin"));
        List<String> feeds = sdk.getListProperty(chat[0], "", "feeds");
        // Exactly one feed, the first message, is created with the chat.
        assertEquals(1, feeds.size());
        assertEquals("Welcome aboard", sdk.getStringProperty(chat[0], feeds.get(0), "text"));
        // A one-to-one conversation, not a group chat.
        assertTrue(sdk.getBooleanProperty(chat[0], "", "isconversation"));
    }
}
