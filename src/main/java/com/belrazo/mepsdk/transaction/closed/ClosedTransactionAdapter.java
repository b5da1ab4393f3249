/*
 * Shows closed transactions in a RecyclerView, newest first, followed by one footer row.
 * setTransactions stores the list, sorts it by updated time in place and redraws everything.
 * getItemCount and getItemViewType then map each position to a transaction row or to the footer,
 * and onCreateViewHolder and onBindViewHolder pass the work to createHolder and bindHolder. Each
 * transaction row holds a card view built from the transaction's list-view data and opens the
 * transaction when tapped. The showEmptyState flag removes the footer when there is nothing to
 * list and also controls the arrow icon on each row.
 */
package com.belrazo.mepsdk.transaction.closed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.cards.CardsFactory;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.util.TransactionUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ClosedTransactionAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * When true, an empty or null list yields no rows at all, not even the footer, and each
     * transaction row shows its arrow icon.
     */
    private boolean showEmptyState = false;
    private List<BinderTransaction> transactions;

    /**
     * Sorts by updated time, largest first: for times 200 and 100 it returns -1, so 200 comes
     * first. Equal times keep their relative order because Collections.sort is stable. Comparing
     * the values instead of subtracting them keeps large gaps from overflowing an int.
     */
    private final Comparator<BinderTransaction> newestFirst = new Comparator<BinderTransaction>() {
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


    public ClosedTransactionAdapter(Context context) {
        this.context = context;
    }

    public ClosedTransactionAdapter(Context context, boolean showEmptyState) {
        this.context = context;
        this.showEmptyState = showEmptyState;
    }

    @Override
    public int getItemViewType(int position) {
        // the position after the last transaction is the footer
        if (position == (transactions == null ? 0 : transactions.size())) {
            return 1000;
        } else {
            return 1001;
        }
    }

    /**
     * The footer uses the same holder type as the rows. bindHolder never touches the footer's
     * fields because footer positions fail its bounds check.
     */
    public ClosedTransactionHolder createHolder(ViewGroup parent, int viewType) {
        View cellView;
        if (viewType == 1001) {
            cellView = LayoutInflater.from(parent.getContext()).inflate(R.layout.mep_transaction_closed_item, parent, false);
        } else {
            cellView = LayoutInflater.from(parent.getContext()).inflate(R.layout.mep_transaction_list_footer, parent, false);
        }

        ClosedTransactionHolder holder = new ClosedTransactionHolder(cellView);

        return holder;
    }

    public void bindHolder(ClosedTransactionHolder holder, int position) {
        if (transactions != null && position < transactions.size()) {
            final BinderTransaction transaction = transactions.get(position);

            String data = transaction.getListView();
            View view = CardsFactory.createItemView(
                    context, data,
                    true,
                    null);
            // Holders are recycled, so clearing first is needed; without it a reused row would
            // show the previous transaction's card next to the new one.
            holder.cardContainer.removeAllViews();
            holder.cardContainer.addView(view, 0);

            holder.arrowIcon.setVisibility(
                    showEmptyState ? View.VISIBLE : View.GONE);

            // The listener captures this row's transaction, so it is replaced on each bind and
            // never points at whatever the recycled holder showed before.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TransactionUtils.openTransaction(context, transaction);
                }
            });
        }
    }

    class ClosedTransactionHolder extends RecyclerView.ViewHolder {
        ImageView arrowIcon;
        LinearLayout cardContainer;

        public ClosedTransactionHolder(View view) {
            super(view);
            arrowIcon = view.findViewById(R.id.iv_arrow);
            cardContainer = view.findViewById(R.id.layout_card);
        }
    }

    @Override
    public int getItemCount() {
        // Counts one footer plus each transaction, so 3 transactions give 4. A null or empty list
        // gives 1 (the footer only), or 0 when showEmptyState is set.
        int count = 1;
        if (transactions != null && transactions.isEmpty() == false) {
            count += transactions.size();
        } else if (showEmptyState) {
            count = 0;
        }
        return count;
    }

    /**
     * The adapter keeps this same list object, and Collections.sort reorders the caller's list
     * itself; the list must not be null.
     */
    public void setTransactions(List<BinderTransaction> transactions) {
        this.transactions = transactions;
        sortTransactions();
        notifyDataSetChanged();
    }

    private void sortTransactions() {
        Collections.sort(transactions, newestFirst);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ClosedTransactionHolder cellHolder = (ClosedTransactionHolder) holder;
        bindHolder(cellHolder, position);
    }
}
