package com.belrazo.sdk.chat.model;

/**
 * A message of a chat as the SDK hands it to the host app.
 */
public interface FeedData {
    Chat getChat();

    String getFeedID();

    String getText();
}
