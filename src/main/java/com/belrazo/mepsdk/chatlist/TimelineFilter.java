package com.belrazo.mepsdk.chatlist;

/**
 * A tab of the chat list: which rows it shows, and its label.
 */
interface TimelineFilter {
    boolean matches(ChatListItem item);

    String getLabel();
}
