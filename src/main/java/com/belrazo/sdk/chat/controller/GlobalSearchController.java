package com.belrazo.sdk.chat.controller;

import android.support.v4.app.Fragment;

import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.FeedData;
import com.belrazo.sdk.chat.model.Todo;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.EventListener;

/**
 * Global search over the user's chats and messages. The host sets what opening a result does.
 */
public interface GlobalSearchController {

    /** A new search screen driven by this controller. */
    Fragment createSearchFragment();

    void setOpenChatActionListener(ActionListener<Chat> listener);

    void setOpenFeedActionListener(ActionListener<FeedData> listener);

    void setOpenTodoActionListener(ActionListener<Todo> listener);

    /** Hears a search hit in a chat's history that the user may no longer see (its chat id). */
    void setOnMessageHistoryBeyondPermissionEventListener(EventListener<Long> listener);

    void cleanup();
}
