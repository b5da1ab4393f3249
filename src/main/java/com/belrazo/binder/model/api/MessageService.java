package com.belrazo.binder.model.api;

import com.belrazo.binder.model.entity.BinderDetail;
import com.belrazo.binder.model.entity.BinderFeed;

import java.util.List;

/**
 * The messages of one binder: reading them, hearing new ones and sending text.
 */
public interface MessageService extends ApiBase {

    interface FeedListener {
        void onFeedsAdded(List<BinderFeed> feeds);
    }

    /** Binds the service to the binder; with a listener set, new messages are followed. */
    void init(BinderDetail binder, Callback<Void> callback);

    void setListener(FeedListener listener);

    /** The binder's messages, oldest first. */
    void loadFeeds(Callback<List<BinderFeed>> callback);

    /** Posts a text message; replyTo is the id of the message it answers, or null. */
    void sendText(String text, String replyTo, Callback<Void> callback);

    void cleanup();
}
