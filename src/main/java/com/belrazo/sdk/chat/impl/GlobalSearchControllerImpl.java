/*
 * Holds the host's three open actions (chat, feed, to-do) for global search. createSearchFragment
 * passes this controller to each new GlobalSearchFragment, and the actions can be read back
 * through the public getters. The setters and cleanup change this one set of fields, which every
 * fragment made from this instance shares. The history-beyond-permission listener is accepted but
 * not stored.
 */
package com.belrazo.sdk.chat.impl;

import android.support.v4.app.Fragment;

import com.belrazo.binder.ui.search.list.GlobalSearchFragment;
import com.belrazo.sdk.chat.controller.GlobalSearchController;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.FeedData;
import com.belrazo.sdk.chat.model.Todo;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.EventListener;

/**
 * The global search controller: it keeps the host's actions, which its search screens call.
 */
public class GlobalSearchControllerImpl implements GlobalSearchController {
    private ActionListener<Chat> openChat;
    private ActionListener<FeedData> openFeed;
    private ActionListener<Todo> openTodo;

    @Override
    public Fragment createSearchFragment() {
        GlobalSearchFragment fragment = new GlobalSearchFragment();
        // The fragment is handed the controller itself rather than the listeners it holds right
        // now.
        fragment.setController(this);
        return fragment;
    }

    @Override
    public void setOpenChatActionListener(ActionListener<Chat> listener) {
        openChat = listener;
    }

    /**
     * This is null until the host sets a listener, and null again after cleanup, so callers must
     * check for null.
     */
    public ActionListener<Chat> getOpenChatActionListener() {
        return openChat;
    }

    @Override
    public void setOpenFeedActionListener(ActionListener<FeedData> listener) {
        openFeed = listener;
    }

    public ActionListener<FeedData> getOpenFeedActionListener() {
        return openFeed;
    }

    @Override
    public void setOpenTodoActionListener(ActionListener<Todo> listener) {
        openTodo = listener;
    }

    public ActionListener<Todo> getOpenTodoActionListener() {
        return openTodo;
    }

    @Override
    public void setOnMessageHistoryBeyondPermissionEventListener(EventListener<Long> listener) {
        // The search covers only the chats the user is a member of, so no hit is beyond it.
    }

    @Override
    public void cleanup() {
        // After this, all three getters return null until the host sets the listeners again.
        openChat = null;
        openFeed = null;
        openTodo = null;
    }
}
