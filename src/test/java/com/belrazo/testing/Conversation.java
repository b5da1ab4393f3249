package com.belrazo.testing;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.domain.OpenChat;

import org.robolectric.Robolectric;

/**
 * The conversation screen as the app opens it, and the add entries the binder tools start from.
 */
public final class Conversation {
    private Conversation() {
    }

    /**
     * Starts the app from its launcher as Alice and opens the conversation with this name from
     * the chat list, as a user taps it.
     */
    public static OpenChat.ChatActivity open(String name) {
        Activity main = AppStart.startLinked(LocalServer.ALICE, LocalServer.ALICE_PASSWORD);
        RecyclerView chats = main.findViewById(R.id.timeline_binder_list);
        chats.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        chats.layout(0, 0, 1080, 4000);
        for (int i = 0; i < chats.getChildCount(); i++) {
            View row = chats.getChildAt(i);
            TextView title = row.findViewById(R.id.timeline_chat_name);
            if (title != null && name.contentEquals(title.getText())) {
                row.performClick();
                return (OpenChat.ChatActivity) AppStart.next();
            }
        }
        throw new AssertionError("No conversation " + name);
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
