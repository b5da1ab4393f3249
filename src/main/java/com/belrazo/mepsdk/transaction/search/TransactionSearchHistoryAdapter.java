/*
 * Lists past search queries; tapping one hands its query to the listener as the new query text.
 */
package com.belrazo.mepsdk.transaction.search;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.mepsdk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The recent searches; tapping one searches it again.
 */
public class TransactionSearchHistoryAdapter extends RecyclerView.Adapter<TransactionSearchHistoryAdapter.HistoryHolder> {

    public interface OnHistoryClickListener {
        void setQueryText(String query);
    }

    private final Context context;
    private final OnHistoryClickListener listener;
    /**
     * A copy of the last list given to setItems, kept in the same order.
     */
    private final List<String> items = new ArrayList<>();

    public TransactionSearchHistoryAdapter(Context context, OnHistoryClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setItems(List<String> items) {
        this.items.clear();
        // Clearing first replaces the previous history instead of appending to it.
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public HistoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new HistoryHolder(LayoutInflater.from(context).inflate(R.layout.mep_transaction_search_history_item, parent, false));
    }

    @Override
    public void onBindViewHolder(HistoryHolder holder, int position) {
        final String query = items.get(position);
        holder.query.setText(query);
        // The click is rebound on every bind so a recycled holder reports its current row's query.
        // The listener must not be null, because it is called here without a check.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.setQueryText(query);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class HistoryHolder extends RecyclerView.ViewHolder {
        final TextView query;

        HistoryHolder(View view) {
            super(view);
            query = view.findViewById(R.id.tv_search_history);
        }
    }
}
