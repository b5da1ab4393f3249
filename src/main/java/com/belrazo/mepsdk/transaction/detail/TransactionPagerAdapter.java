/*
 * Feeds the detail pager one TransactionDetailsFragment per transaction, newest first by updated
 * time. setTransactions keeps the caller's list and sorts it in place, so positions the caller
 * works out on that list after the call match pager positions. getTransactionAt maps a position
 * back to its transaction and returns null for a position outside the list.
 */
package com.belrazo.mepsdk.transaction.detail;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.ui.flow.transaction.action.TransactionDetailsFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TransactionPagerAdapter extends FragmentStatePagerAdapter {
    private List<BinderTransaction> transactions = new ArrayList<>();

    /**
     * Sorts by updated time, largest first: 200 sorts before 100, and equal times keep their
     * order.
     */
    private final Comparator<BinderTransaction> timeComparator = new Comparator<BinderTransaction>() {
        @Override
        public int compare(BinderTransaction t1, BinderTransaction t2) {
            long timeSent1 = t1.getUpdatedTime();
            long timeSent2 = t2.getUpdatedTime();
            if (timeSent1 > timeSent2) {
                return -1;
            } else if (timeSent1 == timeSent2) {
                return 0;
            }
            return 1;
        }
    };

    public TransactionPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Each call builds a new details fragment for the transaction at that position.
        return TransactionDetailsFragment.newInstance(
                transactions.get(position));
    }

    @Override
    public int getCount() {
        return transactions.size();
    }

    public void setTransactions(List<BinderTransaction> transactions) {
        // The caller must call notifyDataSetChanged afterwards; this method does not notify the
        // pager.
        this.transactions = transactions;
        Collections.sort(this.transactions, timeComparator);
    }

    public BinderTransaction getTransactionAt(int position) {
        if (position >= 0 && position < transactions.size()) {
            return transactions.get(position);
        }
        return null;
    }
}
