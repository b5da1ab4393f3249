/*
 * Defines the two sides of the timeline screen. The presenter pushes item lists, alerts, counts
 * and navigation requests to the View, and the View forwards the user's read, star, filter, meet
 * and call actions to the Presenter.
 */
package com.belrazo.mepsdk.chatlist;

import android.os.Bundle;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.BaseView;
import com.belrazo.sdk.meet.model.Meet;

import java.util.List;

interface TimelineContract {
    interface View extends BaseView {

        void showItems(List<ChatListItem> items);

        void onItemSelected(int position);

        void showAlert(String message);

        void openMeet(Meet meet, Bundle muteOption);

        void openBinder(String binderId);

        void showInvitationCount(int count);

        void hideInvitationBanner();

        /** The total unread count of the chats listed. */
        void showUnreadCount(int count);

    }

    /**
     * The view type is View and the second type argument is Void.
     */
    interface Presenter extends com.belrazo.binder.ui.base.Presenter<View, Void> {

        void markAsRead(ChatWrapper chat);

        void starChat(ChatWrapper chat);

        void unstarChat(ChatWrapper chat);

        void selectFilter(TimelineFilter filter);

        /**
         * The view uses this answer to decide whether to build the Internal and Clients filter
         * tabs.
         */
        boolean hasBinderFilters();

        void acceptMeet(MeetWrapper meet);

        void declineMeet(MeetWrapper meet);

        void joinCall(UserBinder binder);

        void joinMeet(UserBinder binder);
    }
}
