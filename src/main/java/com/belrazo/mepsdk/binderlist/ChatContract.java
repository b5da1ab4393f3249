/*
 * Declares the two callback contracts of a binder list screen. ChatView extends Presenter over
 * ChatPresenter and takes user actions such as auto-refresh control, retry, and meet or call joins
 * for a UserBinder. ChatPresenter extends BaseView and receives results to render, such as lists,
 * progress and counts.
 */
package com.belrazo.mepsdk.binderlist;

import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.BaseView;
import com.belrazo.binder.ui.base.Presenter;

import java.util.List;
import java.util.Map;

interface ChatContract {
    /**
     * Although named as a view, this side extends Presenter, parameterised with ChatPresenter and
     * Void, so implementations of it drive a ChatPresenter.
     */
    interface ChatView extends Presenter<ChatPresenter,Void> {

        /**
         * startAutoRefresh and stopAutoRefresh form a pair, so each start is expected to be
         * matched by a stop.
         */
        void startAutoRefresh();

        void stopAutoRefresh();

        void retryProcessing();

        void startOrJoinMeet(UserBinder binder);

        void joinMeet(UserBinder binder);

        void joinCall(UserBinder binder);

    }

    /**
     * ChatPresenter extends BaseView and carries the dashboard's view calls.
     */
    interface ChatPresenter extends BaseView {

        void refreshTeamMembers();

        void showConnectionState(int page);

        void showProcessingProgress(int start, int end, int totalSize);

        void showTransactionCounts(int begin, int end, int totalCount, int flag);

        void openCallScreen(UserBinder binder);

        void openMeetScreen(String msg);

        void showOngoingMeets(List<UserBinder> binders);

        void showProjects(List<UserBinder> binders,int flag, int pageNo);

        void showTeamMembers(List<UserBinder> binders, int flag, int ts, Map<String, Contact> contacts);

        void showStartingProgress();

        /**
         * addBinders, removeBinders, updateBinders and setBinders all take a binder list, so
         * callers can push incremental changes or replace the whole set.
         */
        void addBinders(List<UserBinder> binders);

        void refreshUserName();

        void removeBinders(List<UserBinder> binders);

        void updateBinders(List<UserBinder> binders);

        void setBinders(List<UserBinder> binders);
    }

}
