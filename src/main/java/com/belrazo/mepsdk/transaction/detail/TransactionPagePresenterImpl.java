/*
 * Loads transactions for the detail pager from the shared transaction board cache and picks one
 * group of them to show. initialize stores the step, works out which group it belongs to (action
 * required, pending or closed) and subscribes to the cache. loadTransactions then splits a copy of
 * the cache list into groups and sends only the chosen group to the view, between progress calls.
 * The view reports the visible transaction through setSelectedTransaction, so a delete event can
 * close the view when that transaction is removed and otherwise reloads the list.
 */
package com.belrazo.mepsdk.transaction.detail;

import com.belrazo.binder.model.entity.BinderStep;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.core.BelrazoCore;
import com.belrazo.core.SubscriptionListener;
import com.belrazo.core.TransactionBoardCache;
import com.belrazo.mepsdk.util.TransactionUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class TransactionPagePresenterImpl implements SubscriptionListener<BinderTransaction>,
        TransactionPageContract.TransactionPagePresenter {
    private TransactionPageContract.TransactionPageView contractView;
    private TransactionBoardCache boardCache;
    private BinderTransaction selectedTransaction;
    private BinderStep binderTransaction;
    // 1: action required, 2: action pending, 3: closed
    private int tabType = 1;

    @Override
    public void loadTransactions() {
        // showProgress runs even when the method returns early below; hideProgress is reached only
        // after the cache returns a list and a view is attached.
        if (contractView != null) {
            contractView.showProgress();
        }

        if (boardCache == null) {
            return;
        }
        List<BinderTransaction> transactions = boardCache.retrieve();
        if (transactions == null) {
            return;
        }
        // The split below works on this copy, not on the list that retrieve returned.
        List<BinderTransaction> transactions2 = new ArrayList<>();
        transactions2.addAll(transactions);

        ArrayList<BinderTransaction> actionRequired = new ArrayList<>();
        ArrayList<BinderTransaction> actionPending = new ArrayList<>();
        ArrayList<BinderTransaction> closedTransactions = new ArrayList<>();

        TransactionUtils.partitionTransactions(transactions2, actionRequired, actionPending, closedTransactions);

        if (contractView != null) {
            // Only one group is shown; a tabType outside 1 to 3 shows nothing but still hides the
            // progress.
            switch (tabType) {
                case 1:
                    contractView.showTransactions(actionRequired);
                    break;
                case 2:
                    contractView.showTransactions(actionPending);
                    break;
                case 3:
                    contractView.showTransactions(closedTransactions);
                    break;
                default:
                    break;
            }

            contractView.hideProgress();
        }
    }

    private void updateTabType() {
        // Completed steps go to tab 3. Action-required steps go to tab 1 when their status is 10
        // and to tab 2 otherwise, and steps needing no action also go to 2. A null step keeps the
        // default of 1.
        if (binderTransaction != null) {
            if (binderTransaction.isCompleted()) {
                tabType = 3;
            } else if (binderTransaction.isActionRequired()) {
                if (binderTransaction.getStatus() == 10) {
                    tabType = 1;
                } else {
                    tabType = 2;
                }
            } else {
                tabType = 2;
            }
        }
    }

    @Override
    public void initialize(BinderStep binderTransaction) {
        this.binderTransaction = binderTransaction;
        updateTabType();

        // Subscribing here means events arrive from initialization on, even before a view is
        // attached; cleanup removes the subscription.
        boardCache = BelrazoCore.getInstance().getTransactionBoardCache();
        boardCache.subscribe(this);
    }

    @Override
    public void cleanup() {
        if (boardCache != null) {
            boardCache.unsubscribe(this);
        }
    }

    @Override
    public void attachView(TransactionPageContract.TransactionPageView view) {
        this.contractView = view;
    }

    @Override
    public void detachView() {
        this.contractView = null;
    }

    @Override
    public void onCreated(Collection<BinderTransaction> added) {

    }

    @Override
    public void onUpdated(Collection<BinderTransaction> updated) {

    }

    @Override
    public void onDeleted(Collection<BinderTransaction> removed) {
        if (removed != null) {
            // only the first removed transaction is checked
            for (BinderTransaction transaction : removed) {
                // A match closes the view and skips the reload; with no view attached, or with no
                // match, the list is reloaded instead.
                if (selectedTransaction != null
                        && selectedTransaction.equals(transaction)
                        && contractView != null) {
                    contractView.finishView();
                    return;
                }
                break;
            }
        }
        // Also reached when removed is null or empty.
        loadTransactions();
    }

    @Override
    public void setSelectedTransaction(BinderTransaction transaction) {
        this.selectedTransaction = transaction;
    }
}
