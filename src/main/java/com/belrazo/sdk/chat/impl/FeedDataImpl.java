/*
 * Presents one BinderFeed, paired with the UserBinder it belongs to, as the host-facing FeedData.
 * The id and text come straight from the feed.
 */
package com.belrazo.sdk.chat.impl;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.FeedData;

/**
 * A message of one of the user's chats.
 */
public class FeedDataImpl implements FeedData {
    private final UserBinder binder;
    private final BinderFeed feed;

    public FeedDataImpl(UserBinder binder, BinderFeed feed) {
        this.binder = binder;
        this.feed = feed;
    }

    @Override
    public Chat getChat() {
        // A new ChatImpl is built on every call and ChatImpl does not override equals, so two
        // calls give objects that compare unequal.
        return new ChatImpl(binder);
    }

    @Override
    public String getFeedID() {
        return feed.getId();
    }

    @Override
    public String getText() {
        return feed.getText();
    }
}
