/*
 * Defines the contract between the closed-transactions screen and its presenter: the view receives
 * lists of closed transactions to display, and the presenter takes the action filters that decide
 * which transactions are listed.
 */
package com.belrazo.mepsdk.transaction.closed;

import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.ui.base.BaseView;
import com.belrazo.binder.ui.base.Presenter;
import com.belrazo.mepsdk.transaction.filter.ActionFilter;

import java.util.List;

interface ClosedTransactionContract {
    interface ClosedTransactionView extends BaseView {
        void showTransactions(List<BinderTransaction> closedTransactions);
    }

    interface ClosedTransactionPresenter extends Presenter<ClosedTransactionView, Void> {
        void setFilteredTransactions(List<ActionFilter> filtered);
    }
}
