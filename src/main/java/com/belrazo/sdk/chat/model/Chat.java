package com.belrazo.sdk.chat.model;

/**
 * A chat (conversation) as the SDK hands it to the host app.
 */
public interface Chat {
    String getChatID();

    String getTopic();
}
