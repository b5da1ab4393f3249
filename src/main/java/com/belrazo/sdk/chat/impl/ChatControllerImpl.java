package com.belrazo.sdk.chat.impl;

import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.model.TransactionData;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.impl.ActionListenerManager;

/**
 * The host app's controller of one chat: its settings and the actions it handles itself. It is
 * kept in the ActionListenerManager under the chat's binder id as "ChatController".
 */
public class ChatControllerImpl {
    private ChatConfig chatConfig;
    private ActionListener<Void> moreFiles;
    private ActionListener<TransactionData> transactionButtonClicked;

    public ChatControllerImpl(String binderId) {
        ActionListenerManager.getInstance().putObject(binderId, "ChatController", this);
    }

    public ChatConfig getChatConfig() {
        return chatConfig;
    }

    public void setChatConfig(ChatConfig config) {
        chatConfig = config;
    }

    /** What the host does for the add menu's "more" entry, or null for the built-in screen. */
    public ActionListener<Void> getMoreFilesActionListener() {
        return moreFiles;
    }

    public void setMoreFilesActionListener(ActionListener<Void> listener) {
        moreFiles = listener;
    }

    /** What the host does with a button of a transaction that has no callback URL. */
    public ActionListener<TransactionData> getOnTransactionButtonClickedListener() {
        return transactionButtonClicked;
    }

    public void setOnTransactionButtonClickedListener(ActionListener<TransactionData> listener) {
        transactionButtonClicked = listener;
    }
}
