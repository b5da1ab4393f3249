/*
 * Defines the contract for the transaction detail pager: the presenter is initialized with a
 * BinderStep, loads transactions and tracks which one is selected, and the view shows the list and
 * can close itself.
 */
package com.belrazo.mepsdk.transaction.detail;

import com.belrazo.binder.model.entity.BinderStep;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.ui.base.BaseView;
import com.belrazo.binder.ui.base.Presenter;

import java.util.List;

public interface TransactionPageContract {
    interface TransactionPageView extends BaseView {
        void showTransactions(List<BinderTransaction> transactions);

        void finishView();
    }

    interface TransactionPagePresenter extends Presenter<TransactionPageView, BinderStep> {
        void loadTransactions();

        void setSelectedTransaction(BinderTransaction currentTransaction);
    }
}
