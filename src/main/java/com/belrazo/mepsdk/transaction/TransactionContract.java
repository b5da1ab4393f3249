/*
 * Contract between the transaction list screen and its presenter. The presenter pushes
 * action-required and pending transaction lists, or an empty state, to the view. The view reports
 * filter changes, back presses and the transactions chosen for approval.
 */
package com.belrazo.mepsdk.transaction;

import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.ui.base.BaseView;
import com.belrazo.binder.ui.base.Presenter;
import com.belrazo.mepsdk.transaction.filter.ActionFilter;

import java.util.List;

@SuppressWarnings("WeakerAccess")
interface TransactionContract {

    interface TransactionListView extends BaseView {
        void showActionRequired(List<BinderTransaction> items);
        void showPending(List<BinderTransaction> items);
        void showEmptyState();
    }

    interface TransactionListPresenter
            extends Presenter<TransactionListView, Void> {

        void onFiltersChanged(List<ActionFilter> filters);

        void onBackPressed();

        void approveTransactions(List<BinderTransaction> items);
    }
}
