/*
 * Wraps a UserBinder as a chat-list entry, choosing a meet or chat subclass at creation and
 * caching the binder's external flag and formatted name once. Equality and hashing delegate to the
 * binder, so items over equal binders count as the same entry.
 */
package com.belrazo.mepsdk.chatlist;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.util.BinderNameFormatter;

abstract class ChatListItem {

    protected final UserBinder binder;
    private final boolean restricted;
    private final String displayName;

    /**
     * The binder must be non-null because its meet flag is read to pick the subclass.
     */
    static ChatListItem createItem(final UserBinder binder) {
        if (binder.isMeet()) {
            return new MeetWrapper(binder);
        } else {
            return new ChatWrapper(binder);
        }
    }

    /**
     * Both values are read once, so later changes to the binder are not reflected here.
     */
    ChatListItem(final UserBinder binder) {
        this.binder = binder;
        this.restricted = this.binder.isExternal();
        this.displayName = BinderNameFormatter.format(this.binder);
    }

    @Override
    public final boolean equals(final Object other) {
        if (this == other) {
            return true;
        }

        if (other == null) {
            return false;
        }

        // Subclass is ignored, so a meet item and a chat item over equal binders are equal.
        if (other instanceof ChatListItem) {
            final ChatListItem i = (ChatListItem) other;
            return this.binder.equals(i.binder);
        }

        return false;
    }

    @Override
    public final int hashCode() {
        return this.binder.hashCode();
    }

    public final UserBinder getBinder() {
        return this.binder;
    }

    final boolean isRestricted() {
        return this.restricted;
    }

    abstract boolean isMeet();

    final String getDisplayName() {
        return this.displayName;
    }

    /**
     * Uses the same binder comparison as equals, letting callers find an item without wrapping a
     * binder.
     */
    final boolean matchesBinder(final UserBinder binder) {
        return this.binder.equals(binder);
    }

}
