/*
 * Shows one row per currency total. Each entry of a caller's insertion-ordered map is rendered as
 * a currency label and a grouped amount with two decimals.
 */
package com.belrazo.mepsdk.transaction;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.mepsdk.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The totals of the selected transactions, one row per currency in the order given. An empty
 * currency is the total of an empty selection.
 */
public class TotalAdapter extends RecyclerView.Adapter<TotalAdapter.TotalHolder> {
    private final Context context;
    /**
     * Copied entries of the last map passed to setTotals, in that map's iteration order, so list
     * positions are row positions.
     */
    private final List<Map.Entry<String, Double>> totals = new ArrayList<>();

    public TotalAdapter(Context context) {
        this.context = context;
    }

    public void setTotals(LinkedHashMap<String, Double> totals) {
        this.totals.clear();
        // A LinkedHashMap iterates in insertion order, so the rows keep the order in which the
        // caller put the currencies.
        this.totals.addAll(totals.entrySet());
        notifyDataSetChanged();
    }

    @Override
    public TotalHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TotalHolder(LayoutInflater.from(context).inflate(R.layout.mep_transaction_total_item, parent, false));
    }

    @Override
    public void onBindViewHolder(TotalHolder holder, int position) {
        Map.Entry<String, Double> total = totals.get(position);
        // An empty or null key is the empty selection's total, so it shows the Total label instead
        // of a currency code.
        holder.currency.setText(TextUtils.isEmpty(total.getKey()) ? context.getString(R.string.Total) : total.getKey());
        // Grouped, with two decimals, in the device locale: for example, 1234.5 shows as 1,234.50
        // in an English locale.
        holder.amount.setText(String.format(Locale.getDefault(), "%,.2f", total.getValue()));
    }

    @Override
    public int getItemCount() {
        return totals.size();
    }

    static class TotalHolder extends RecyclerView.ViewHolder {
        final TextView currency;
        final TextView amount;

        TotalHolder(View view) {
            super(view);
            currency = view.findViewById(R.id.tv_total_currency);
            amount = view.findViewById(R.id.tv_total_amount);
        }
    }
}
