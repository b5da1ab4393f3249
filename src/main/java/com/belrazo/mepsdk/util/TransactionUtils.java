/*
 * Transaction helpers: filtering a collection in place, sorting transactions into buckets, opening
 * a transaction page, and finding the step the current user must act on next. Status 10 is the
 * value both the bucketing and the pending-step search depend on.
 */
package com.belrazo.mepsdk.util;

import android.content.Context;
import android.os.Bundle;

import com.belrazo.binder.model.entity.BinderStep;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.ui.common.ActivityRouter;
import com.belrazo.binder.ui.util.ViewUtils2;
import com.belrazo.binder.ui.vo.BinderTransactionVO;
import com.belrazo.mepsdk.transaction.detail.TransactionPageFragment;
import com.belrazo.mepsdk.transaction.filter.ActionFilter;
import com.belrazo.mepsdk.transaction.filter.TransactionFilter;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.parceler.Parcels;

public class TransactionUtils {

    /**
     * Removes through the iterator each transaction the combined filter rejects, so the collection
     * must be mutable. Null or empty filters leave it untouched.
     */
    public static void filterByTransactions(Collection<BinderTransaction> transactions, List<ActionFilter> filters) {
        if (filters == null || filters.size() <= 0) return;
        TransactionFilter transactionFilter = new TransactionFilter(filters);
        Iterator<BinderTransaction> it = transactions.iterator();
        while (it.hasNext()) {
            BinderTransaction t = it.next();
            if (!transactionFilter.matches(t)) {
                it.remove();
            }
        }
    }

    /**
     * Each transaction goes into exactly one bucket, tested in this order: completed goes to
     * closed, then action-required with status 10 goes to unpublished, and everything else to
     * published. Example: a completed transaction with status 10 still goes to closed.
     */
    public static void partitionTransactions(Collection<BinderTransaction> all,
                                             Collection<BinderTransaction> unpublished,
                                             Collection<BinderTransaction> published,
                                             Collection<BinderTransaction> closed) {
        for (BinderTransaction transaction : all) {
            if (transaction.isCompleted()) {
                closed.add(transaction);
            } else if (transaction.isActionRequired() && transaction.getStatus() == 10) {
                unpublished.add(transaction);
            } else {
                published.add(transaction);
            }
        }
    }

    /**
     * Buckets exactly like the four-collection version. An incomplete transaction not accessed
     * since its last update is also added to unviewed, so it sits in two collections.
     */
    public static void partitionTransactions(Collection<BinderTransaction> all,
                                             Collection<BinderTransaction> unpublished,
                                             Collection<BinderTransaction> published,
                                             Collection<BinderTransaction> closed,
                                             Collection<BinderTransaction> unviewed) {
        for (BinderTransaction transaction : all) {
            if (transaction.isCompleted()) {
                closed.add(transaction);
            } else if (transaction.isActionRequired() && transaction.getStatus() == 10) {
                unpublished.add(transaction);
            } else {
                published.add(transaction);
            }
            if (!transaction.isAccessedSinceUpdate() && !transaction.isCompleted()) {
                unviewed.add(transaction);
            }
        }
    }

    /**
     * Wraps the transaction in a value object and then with Parceler for the fragment arguments,
     * and shows the transaction page without expecting a result.
     */
    public static void openTransaction(Context context, BinderTransaction transaction) {
        BinderTransactionVO transactionVO = new BinderTransactionVO();
        transactionVO.setTransaction(transaction);

        Bundle args = new Bundle();
        args.putParcelable("BinderTransactionVO", Parcels.wrap(transactionVO));

        ViewUtils2.showFragment(context, ActivityRouter.getContainerActivity(8), TransactionPageFragment.class.getName(),
                args, TransactionPageFragment.TAG);
    }

    /**
     * Returns null unless the status is 10. The first pending step sets the current order, and the
     * first step of that order assigned to the current user is returned. The early null return on
     * a higher order relies on steps arriving in ascending order. Example: pending steps with
     * orders 2 (someone else), 2 (me), 3 return my order-2 step; orders 2 (someone else), 3 (me)
     * return null.
     */
    public static final BinderStep.Step findMyPendingStep(BinderTransaction trans) {
        if (trans.getStatus() != 10) return null;
        Integer min_order = null;
        for (BinderStep.Step step : trans.getSteps()) {
            // Skip steps of type 100 that already have action logs, and steps that are done.
            if ((trans.getDisplayType() == 100 && step.hasActionLogs())
                    || step.isDone())
                continue;
            int order = step.getOrderNumber();
            if (min_order == null) {
                min_order = order;
            } else if (order > min_order) {
                return null;
            }
            Contact contact = step.getAssignee();
            if (contact != null && contact.isMyself()) {
                return step;
            }
        }
        return null;
    }
}
