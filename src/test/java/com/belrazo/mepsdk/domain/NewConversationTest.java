/*
 * Opens New Conversation from the main window's options menu after launch and checks what the
 * contact picker does. A single tap opens a private chat. Group mode collects several picks and
 * creates a group chat. Back from group mode restores the plain picker. members reads the chat
 * screen's Parceler-wrapped chat extra and asks the SDK for that board's members.
 */
package com.belrazo.mepsdk.domain;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.belrazo.binder.model.BoardRequestClient;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.chatlist.ChatListTest;
import com.belrazo.testing.AppStart;
import com.belrazo.testing.LocalServer;
import com.belrazo.testing.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.RobolectricTestRunner;

/** A new conversation from the main window's menu, after the app's start. */
@RunWith(RobolectricTestRunner.class)
public class NewConversationTest {
    /**
     * This is the picker screen that fromMenu returns in setUp; every test starts from it.
     */
    private Activity picker;

    @Before
    public void setUp() {
        LocalServer.login(LocalServer.ALICE, LocalServer.ALICE_PASSWORD);
        picker = ChatListTest.fromMenu(AppStart.launch(), "New Conversation");
    }

    private void pick(String name) {
        Screens.row((RecyclerView) picker.findViewById(R.id.contact_recycleview), name).performClick();
        LocalServer.idle();
    }

    private static String members(Activity chat) {
        // The chat extra names the board. Its members come from the SDK, not from the screen.
        UserBinderVO vo = Parcels.unwrap(chat.getIntent().getParcelableExtra("chat"));
        return BoardRequestClient.getSdk().getListProperty(vo.getUserBinder().getBoardId(), "", "members").toString();
    }

    @Test
    public void pickingAContactOpensTheirPrivateChat() {
        pick("Dave Dunn");
        Activity chat = AppStart.next();
        // The private chat lists the picked contact before the signed-in user, the reverse of the
        // group chat's order below.
        assertEquals("[u-dave, u-alice]", members(chat));
    }

    @Test
    public void aGroupConversationWithPickedContacts() {
        // This switches the picker to group mode. Taps then collect contacts instead of opening a
        // chat, and Create becomes an options-menu entry.
        picker.findViewById(R.id.tv_create_project).performClick();
        LocalServer.idle();
        pick("Bob Baker");
        pick("Dave Dunn");
        // Create opens the new group chat. Its members are the creator followed by the picks, in
        // pick order.
        Activity chat = ChatListTest.fromMenu(picker, "Create");
        assertEquals("[u-alice, u-bob, u-dave]", members(chat));
    }

    @Test
    public void backFromAGroupConversationDropsItsTitleAndCreate() {
        picker.findViewById(R.id.tv_create_project).performClick();
        LocalServer.idle();
        // Back leaves group mode without closing the picker. The title returns to New Conversation
        // and the options menu is left empty.
        picker.onBackPressed();
        LocalServer.idle();
        assertEquals(picker.getString(R.string.New_Conversation), picker.getTitle().toString());
        assertEquals(0, shadowOf(picker).getOptionsMenu().size());
    }
}
