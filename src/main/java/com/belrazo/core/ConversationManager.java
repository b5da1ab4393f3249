package com.belrazo.core;

import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.entity.UserBinder;

import java.util.List;

/**
 * The current user's conversations (boards that are not meets, relations or approval flows).
 */
public final class ConversationManager {
    private final BinderSubscription binders;

    ConversationManager(BinderSubscription binders) {
        this.binders = binders;
    }

    /** Unread feeds over all the user's boards. */
    public int getUnreadCount() {
        int unread = 0;
        for (UserBinder binder : binders.getBinders()) {
            unread += binder.getFeedUnreadCount();
        }
        return unread;
    }

    /** The one-to-one chat of the current user and this user, or null. */
    public UserBinder getPrivateConversation(String userId) {
        for (UserBinder binder : binders.getBinders()) {
            if (!binder.isConversation() || binder.isRelation() || binder.isMeet() || binder.isTransaction() || binder.isInactive()) {
                continue;
            }
            List<Member> members = binder.getMembers();
            if (members.size() == 2 && (userId.equals(members.get(0).getUserId()) || userId.equals(members.get(1).getUserId()))) {
                return binder;
            }
        }
        return null;
    }
}
