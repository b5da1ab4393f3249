/*
 * Gives the closed-transactions view the closed transactions from the shared transaction board
 * cache, narrowed by any action filters. setFilteredTransactions is the single path for this: it
 * stores the filters, copies the cache's list, filters the copy, splits it into action-required,
 * pending and closed groups and hands only the closed group to the view. Attaching a view
 * subscribes to the cache. Each created, updated or deleted event then runs that path again with
 * the stored filters.
 */
package com.belrazo.mepsdk.transaction.closed;

import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.core.BelrazoCore;
import com.belrazo.core.SubscriptionListener;
import com.belrazo.core.TransactionBoardCache;
import com.belrazo.mepsdk.transaction.filter.ActionFilter;
import com.belrazo.mepsdk.util.TransactionUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ClosedTransactionsPresenterImpl implements SubscriptionListener<BinderTransaction>,
        ClosedTransactionContract.ClosedTransactionPresenter {
    private static final String TAG = "ClosedTransactionsPresenterImpl";
    private ClosedTransactionContract.ClosedTransactionView view;
    private TransactionBoardCache boardCache;
    /**
     * The filters received last; null until set, which means no filtering.
     */
    List<ActionFilter> filteredTransactions;

    @Override
    public void initialize(Void aVoid) {
        boardCache = BelrazoCore.getInstance().getTransactionBoardCache();
    }

    @Override
    public void cleanup() {
        if (boardCache != null) {
            boardCache.unsubscribe(this);
        }
    }

    @Override
    public void attachView(ClosedTransactionContract.ClosedTransactionView view) {
        this.view = view;
        // initialize must run first, since boardCache is only assigned there.
        boardCache.subscribe(this);
        // Reapplies any filters set earlier; with none stored, all transactions are shown.
        setFilteredTransactions(filteredTransactions);
    }

    @Override
    public void detachView() {
        this.view = null;
    }

    @Override
    public void setFilteredTransactions(List<ActionFilter> filtered) {
        this.filteredTransactions = filtered;

        // The later steps work on this copy, not on the list that retrieve returned.
        List<BinderTransaction> list = boardCache.retrieve();
        List<BinderTransaction> list2 = new ArrayList<>();
        list2.addAll(list);
        ArrayList<BinderTransaction> actionRequired = new ArrayList<>();
        ArrayList<BinderTransaction> actionPending = new ArrayList<>();
        ArrayList<BinderTransaction> closedTransactions = new ArrayList<>();
        // A null or empty filter list skips filtering, so every closed transaction is shown.
        if (filteredTransactions != null && !filteredTransactions.isEmpty()) {
            TransactionUtils.filterByTransactions(list2, filteredTransactions);
        }

        TransactionUtils.partitionTransactions(list2, actionRequired, actionPending, closedTransactions);
        // With no view attached, the result is computed and then dropped.
        if (view != null) {
            view.showTransactions(closedTransactions);
        }
    }

    @Override
    public void onCreated(Collection<BinderTransaction> added) {
        setFilteredTransactions(filteredTransactions);
    }

    @Override
    public void onUpdated(Collection<BinderTransaction> updated) {
        setFilteredTransactions(filteredTransactions);
    }

    @Override
    public void onDeleted(Collection<BinderTransaction> removed) {
        setFilteredTransactions(filteredTransactions);
    }
}
