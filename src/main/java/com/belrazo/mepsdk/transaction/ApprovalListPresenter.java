package com.belrazo.mepsdk.transaction;

import com.belrazo.binder.model.entity.BinderStep;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.ui.flow.transaction.action.TransactionActionProcessor;
import com.belrazo.core.BelrazoCore;
import com.belrazo.core.SubscriptionListener;
import com.belrazo.core.TransactionBoardCache;
import com.belrazo.mepsdk.transaction.filter.ActionFilter;
import com.belrazo.mepsdk.util.TransactionUtils;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Keeps the action-required and pending lists in the view in step with the transaction cache,
 * rebuilding them whenever the filters or the cached transactions change.
 */
public class ApprovalListPresenter implements SubscriptionListener<BinderTransaction>, TransactionContract.TransactionListPresenter {

    private static final String TAG = "ApprovalListPresenter";
    private TransactionContract.TransactionListView view;
    private List<ActionFilter> filters;
    private TransactionBoardCache entityManager;

    public ApprovalListPresenter() {
    }

    @Override
    public void initialize(Void arg) {
        entityManager = BelrazoCore.getInstance().getTransactionBoardCache();
    }

    @Override
    public void cleanup() {
        if (entityManager != null) {
            entityManager.unsubscribe(this);
        }
    }

    @Override
    public void attachView(TransactionContract.TransactionListView view) {
        this.view = view;
        // Requires initialize() to have run first, since entityManager is null until then. The
        // listener is registered before the first load, so changes that arrive later trigger a
        // refresh.
        entityManager.subscribe(this);
        // Update data, reapplying any filters set earlier
        onFiltersChanged(filters);
    }

    @Override
    public void onFiltersChanged(List<ActionFilter> filters) {
        this.filters = filters;
        List<BinderTransaction> entities = entityManager.retrieve();
        List<BinderTransaction> tmp = new ArrayList<>();
        // Filtering and partitioning work on this local copy, not on the list that getTransactions
        // returned.
        tmp.addAll(entities);
        List<BinderTransaction> action_required = new ArrayList<>();
        List<BinderTransaction> pending = new ArrayList<>();
        List<BinderTransaction> other = new ArrayList<>();
        if (filters != null && !filters.isEmpty()) {
            // filter by filters
            TransactionUtils.filterByTransactions(tmp, filters);
        }
        // split into action required, pending and other
        TransactionUtils.partitionTransactions(tmp, action_required, pending, other);

        // The empty state appears only when filters are active and both shown groups are empty.
        // With no filters, empty lists are still passed to the view, and "other" is never shown.
        if (filters != null && !filters.isEmpty() && action_required.isEmpty() && pending.isEmpty()) {
            // detachView does not remove the listener, so cache callbacks can arrive while view is
            // null.
            if (view != null) {
                view.showEmptyState();
            }
        } else {
            if (view != null) {
                view.showActionRequired(action_required);
                view.showPending(pending);
            }
        }
    }

    @Override
    public void detachView() {
        view = null;
    }

    @Override
    public void approveTransactions(List<BinderTransaction> list) {
        // A null or empty list does nothing, including no cover-upload clearing.
        if (list == null || list.isEmpty()) {
            return;
        }
        android.support.v4.util.ArrayMap<BinderTransaction, BinderStep.Step> approves = new android.support.v4.util.ArrayMap<>();
        for (BinderTransaction tx : list) {
            BinderStep.Step step = TransactionUtils.findMyPendingStep(tx);
            // Transactions without a pending step of mine are left out of the approval but still
            // have their cover uploads cleared below.
            if (step != null) {
                approves.put(tx, step);
            }
        }
        Log.d(TAG, "approve map = " + approves);
        // approve steps
        TransactionActionProcessor.getInstance().processTransactions(approves);

        clearCoverUploads(list);
    }

    @Override
    public void onCreated(Collection<BinderTransaction> entities) {
        // All three cache callbacks ignore the changed entities and rebuild from the whole cache
        // with the last filters.
        onFiltersChanged(filters);
    }

    @Override
    public void onUpdated(Collection<BinderTransaction> entities) {
        onFiltersChanged(filters);
    }

    @Override
    public void onDeleted(Collection<BinderTransaction> list) {
        onFiltersChanged(filters);
    }

    @Override
    public void onBackPressed() {
        if (entityManager != null) {
            // This covers every cached transaction, not just the filtered ones.
            clearCoverUploads(entityManager.retrieve());
        }
    }

    private void clearCoverUploads(Collection<BinderTransaction> transactions) {
        for (BinderTransaction tx : transactions) {
            // Transactions accessed since their update are skipped.
            if (!tx.isAccessedSinceUpdate()) {
                tx.clearUnreadBadge();
            }
        }
    }
}
