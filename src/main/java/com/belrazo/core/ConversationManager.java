package com.belrazo.core;

import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.entity.UserBinder;

import java.util.List;

/**
 * The current user's conversations (boards that are neither meets nor relations).
 */
public final class ConversationManager {
    private final BinderSubscription binders;

    ConversationManager(BinderSubscription binders) {
        this.binders = binders;
    }

    /** The conversation of just the current user and this user, or null. */
    public UserBinder getPrivateConversation(String userId) {
        for (UserBinder binder : binders.getBinders()) {
            if (binder.isRelation() || binder.isMeet() || binder.isInactive()) {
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
