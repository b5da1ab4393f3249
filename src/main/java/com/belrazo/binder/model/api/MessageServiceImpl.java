/*
 * Reads and follows one board's feeds over the shared Sdk. init records the board id, loadFeeds
 * fetches the list once, and setListener opens a subscription whose updates report newly added
 * feeds. Every request reads boardId when it is built, so init has to come first. cleanup drops
 * the listener and ends the subscription.
 */
package com.belrazo.binder.model.api;

import com.belrazo.binder.model.BoardRequestClient;
import com.belrazo.binder.model.entity.BinderDetail;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.isdk.Sdk;
import com.belrazo.isdk.protocol.PasswordPolicy;
import com.belrazo.isdk.protocol.Request;
import com.belrazo.isdk.protocol.Response;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Messages over the server: the binder's "feeds" list, subscribed to while a listener is set.
 */
public class MessageServiceImpl implements MessageService {
    private final Sdk sdk = BoardRequestClient.getSdk();
    private String boardId;
    private FeedListener listener;
    private String subscription;

    @Override
    public void init(BinderDetail binder, Callback<Void> callback) {
        this.boardId = binder.getBoardId();
        // No server call is made; the callback, if given, completes at once.
        if (callback != null) {
            callback.onCompleted(null);
        }
    }

    @Override
    public void setListener(FeedListener listener) {
        this.listener = listener;
        // Only the first non-null listener opens the subscription. Later calls just swap the
        // listener, and setting null leaves the subscription open while updates are dropped at
        // delivery.
        if (listener != null && subscription == null) {
            subscription = UUID.randomUUID().toString();
            sdk.subscribe(subscription, new Sdk.SubscribeListener() {
                @Override
                public void onResponse(Response response, String id) {
                }

                @Override
                public void onUpdate(Response response, String id) {
                    // Only ADD changes count. An update with ADD for id a and DELETE for id b
                    // gives the listener one feed, a; an update with no additions calls nothing.
                    List<BinderFeed> added = new ArrayList<>();
                    for (PasswordPolicy change : ApiBase.items(response, "feeds")) {
                        if ("ADD".equals(change.getString("operation"))) {
                            added.add(new BinderFeed(boardId, change.getString("id")));
                        }
                    }
                    if (!added.isEmpty() && MessageServiceImpl.this.listener != null) {
                        MessageServiceImpl.this.listener.onFeedsAdded(added);
                    }
                }
            });
            // The subscribing list request reuses the subscription id as its request id.
            Request req = feedsRequest(subscription);
            req.setSubscribe(true);
            sdk.send(req);
        }
    }

    @Override
    public void loadFeeds(final Callback<List<BinderFeed>> callback) {
        sdk.send(feedsRequest(UUID.randomUUID().toString()), (response, id) -> {
            // On failure the callback gets the server's code and message and no list.
            if (!response.isSuccess()) {
                callback.onError(response.getErrorCode(), response.getErrorMessage());
                return;
            }
            List<BinderFeed> feeds = new ArrayList<>();
            for (PasswordPolicy f : ApiBase.items(response, "feeds")) {
                // One BinderFeed is made per item, in the order the response lists them, each
                // holding only the board id and the feed id.
                feeds.add(new BinderFeed(boardId, f.getString("id")));
            }
            callback.onCompleted(feeds);
        });
    }

    private Request feedsRequest(String id) {
        Request req = new Request("RETRIEVE_LIST");
        req.setRequestId(id);
        req.setObjectId(boardId);
        req.put("property", "feeds");
        return req;
    }


    @Override
    public void sendText(String text, String replyTo, final Callback<Void> callback) {
        Request req = new Request("BOARD_CREATE_COMMENT");
        req.setRequestId(UUID.randomUUID().toString());
        req.put("board_id", boardId);
        req.put("text", text);
        req.put("reply_to", replyTo);
        sdk.send(req, ApiBase.reply(callback));
    }

    @Override
    public void cleanup() {
        listener = null;
        // Clearing the id lets a later setListener subscribe again.
        if (subscription != null) {
            sdk.unsubscribe(subscription);
            subscription = null;
        }
    }
}
