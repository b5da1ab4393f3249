package com.belrazo.mepsdk.binderlist;

import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.BaseView;
import com.belrazo.binder.ui.base.Presenter;

import java.util.List;
import java.util.Map;

interface ChatContract {
    /**
     * ChatView is a Presenter typed on ChatPresenter. It receives loading, empty-state and
     * per-binder update, select and remove events.
     */
    interface ChatView extends Presenter<ChatPresenter,Void> {

        void showLoading();

        void hideLoading();

        void showEmptyState();

        void onBinderUpdated(UserBinder binder);

        void onBinderSelected(UserBinder binder);

        void onBinderRemoved(UserBinder binder);

    }

    /**
     * ChatPresenter extends BaseView and carries the list calls. The range and page variants pass
     * flag, page or timestamp values straight through.
     */
    interface ChatPresenter extends BaseView {

        void refresh();

        void showPage(int page);

        void showRange(int start, int end, int totalSize);

        void showRangeWithFlags(int begin, int end, int totalCount, int flag);

        void addBinder(UserBinder binder);

        void showMessage(String msg);

        void showBinders(List<UserBinder> binders);

        void showBindersPage(List<UserBinder> binders,int flag, int pageNo);

        void showBindersWithMembers(List<UserBinder> binders, int flag, int ts, Map<String, Contact> contacts);

        void hideEmptyState();

        void addBinders(List<UserBinder> binders);

        void clearList();

        void removeBinders(List<UserBinder> binders);

        void updateBinders(List<UserBinder> binders);

        void setBinders(List<UserBinder> binders);
    }

}
