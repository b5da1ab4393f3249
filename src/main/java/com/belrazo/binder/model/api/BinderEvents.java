package com.belrazo.binder.model.api;

import com.belrazo.binder.model.entity.UserBinder;

import java.util.Collection;
import java.util.List;

/**
 * The current user's boards and their changes.
 */
public interface BinderEvents extends ApiBase {

    interface BinderEventListener {
        void onUserBindersCreated(List<UserBinder> binders);

        void onUserBindersUpdated(List<UserBinder> binders);

        void onUserBindersDeleted(List<UserBinder> binders);
    }

    void addListener(BinderEventListener listener);

    void removeListener(BinderEventListener listener);

    /** All of the user's boards, meets included, read from the server. */
    void fetchBinders(boolean refresh, Callback<Collection<UserBinder>> callback);

    void release();

    /** Joins a binder (a meet or chat) that the user is invited to. */
    void acceptMeet(UserBinder binder, Callback<Void> callback);

    /** Declines the invitation to a binder; it leaves the user's list. */
    void declineChat(UserBinder binder, Callback<Void> callback);

    /** Clears the binder's unread count. */
    void markAsRead(UserBinder binder, Callback<Void> callback);

    void setStarred(UserBinder binder, boolean starred, Callback<Void> callback);

    /** The level of push notification the user gets for the binder. */
    void updateNotificationLevel(UserBinder binder, int level, Callback<Void> callback);
}
