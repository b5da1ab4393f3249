package com.belrazo.testing;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.model.BoardRequestClient;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.domain.OpenChat;

import org.robolectric.Robolectric;

/**
 * The conversation screen as the app opens it, and the add entries the binder tools start from.
 */
public final class Conversation {
    private Conversation() {
    }

    public static OpenChat.ChatActivity open(String boardId) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        new OpenChat(host, null).open(new UserBinder(BoardRequestClient.getSdk().getUserId(), boardId));
        OpenChat.ChatActivity chat = Robolectric.buildActivity(OpenChat.ChatActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        LocalServer.idle();
        return chat;
    }

    /** The titles of the add entries the conversation shows. */
    public static String entries(Activity chat) {
        ViewGroup row = chat.findViewById(R.id.chat_add_entries);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < row.getChildCount(); i++) {
            sb.append(i == 0 ? "" : ", ").append(((TextView) row.getChildAt(i)).getText());
        }
        return sb.toString();
    }

    /** Taps the add entry with this title; the screen it starts, if any. */
    public static Intent tapEntry(Activity chat, String title) {
        ViewGroup row = chat.findViewById(R.id.chat_add_entries);
        TextView entry = null;
        for (int i = 0; i < row.getChildCount(); i++) {
            if (title.contentEquals(((TextView) row.getChildAt(i)).getText())) {
                entry = (TextView) row.getChildAt(i);
            }
        }
        assertNotNull("entry " + title, entry);
        entry.performClick();
        LocalServer.idle();
        return shadowOf(chat).getNextStartedActivity();
    }

    /** Starts the screen of the intent. */
    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        LocalServer.idle();
        return activity;
    }
}
