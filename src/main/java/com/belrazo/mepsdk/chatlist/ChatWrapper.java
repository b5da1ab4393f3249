/*
 * Wraps a UserBinder as a chat row in the chat list. The constructor reads the unread count, mute
 * state, sort timestamp, display name and time text once, and the final getters return those
 * copies rather than asking the binder again.
 */
package com.belrazo.mepsdk.chatlist;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.util.BinderNameFormatter;
import com.belrazo.binder.ui.util.TimeFormatter;

class ChatWrapper extends ChatListItem {

    private final int unreadCount;
    private final boolean muted;
    private final long timestamp;
    private final String displayName2;
    private final String timeText;
    private final boolean isOneToOne;

    protected boolean isBinder = false;

    ChatWrapper(UserBinder binder) {
        super(binder);
        unreadCount = this.binder.getFeedUnreadCount();
        // Level 20 is "Nothing (Muted)" in the conversation's notification settings.
        muted = this.binder.getPushNotificationLevel() == 20;

        long updateTime;
        long feedTime = this.binder.getLastFeedTimestamp();
        // A feed time of zero or less counts as unset, so the value falls back to the board's last
        // activity time and then to the updated time; for example, feed 0 and activity 1500 give
        // 1500.
        if (feedTime > 0) {
            // Use the lastFeedTime if it is valid, it is the newest feed time
            updateTime =  feedTime;
        } else {
            // Fall back to the board's activity time, then to the binder's updated time
            long actTime = this.binder.getBoardInfo().getLastActivityTime();
            if (actTime > 0) {
                updateTime = actTime;
            } else {
                updateTime = this.binder.getUpdatedTime();
            }
        }
        this.timestamp = updateTime;

        // isBinder keeps its default of false unless the status equals 10; it is protected and not
        // final, so other code may still change it.
        if (binder.getStatus() == 10) {
            isBinder = true;
        }
        this.displayName2 = BinderNameFormatter.format(binder);
        // The time text is built from the timestamp chosen above, so it must run after that
        // fallback chain.
        this.timeText = TimeFormatter.formatTimestamp(timestamp, true);
        // A binder that is not a conversation is treated as one-to-one.
        this.isOneToOne = !binder.isConversation();
    }

    final int getUnreadCount() {
        return unreadCount;
    }

    final boolean isMuted() {
        return muted;
    }

    final long getTimestamp() {
        return timestamp;
    }

    final String getDisplayName2() {
        return displayName2;
    }

    final String getTimeText() {
        return timeText;
    }

    @Override
    public String toString() {
        return "ChatWrapper[id=" + binder.getBoardId() + ", name=" + getDisplayName() + ", isConversation=" + binder.isConversation() + "]";
    }

    @Override
    boolean isMeet() {
        return false;
    }
}
