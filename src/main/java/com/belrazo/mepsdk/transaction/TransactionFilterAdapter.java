/*
 * Draws a row of chips, one per filter, and keeps the full set apart from the list of filters that
 * are on. A tap changes no state; it only reports the chip's filter to the listener. toggleFilter
 * flips that filter's membership in the on list and redraws, so an off chip stays visible.
 * setItems and setFilters both replace the chips and turn every one on.
 */
package com.belrazo.mepsdk.transaction;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.transaction.filter.ActionFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * The row of filter chips above a transaction list. Tapping a chip tells the listener, which
 * toggles it; a chip that is off stays in the row until the filters are set again.
 */
public class TransactionFilterAdapter extends RecyclerView.Adapter<TransactionFilterAdapter.ChipHolder> {

    public interface FilterListener {
        void onFilterChanged(ActionFilter filter);
    }

    private final Context context;
    private final FilterListener listener;
    /**
     * Every filter shown, in display order; adapter positions index into this list.
     */
    private final List<ActionFilter> items = new ArrayList<>();
    /**
     * The filters that are on; a chip is drawn selected when its filter is in this list.
     */
    private final List<ActionFilter> selected = new ArrayList<>();

    public TransactionFilterAdapter(Context context, FilterListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Shows these filters, all of them on.
     */
    public void setItems(List<ActionFilter> filters) {
        items.clear();
        items.addAll(filters);
        selected.clear();
        selected.addAll(filters);
        notifyDataSetChanged();
    }

    public void setFilters(List<ActionFilter> filters) {
        setItems(filters);
    }

    public List<ActionFilter> getSelectedFilters() {
        // A copy, so callers cannot change which chips are on through it.
        return new ArrayList<>(selected);
    }

    public void toggleFilter(ActionFilter filter) {
        // ActionFilter keeps Object's identity equals, so this matches the very instance that
        // setItems stored. A false return means the filter was off, so it is added back, which
        // turns it on.
        if (!selected.remove(filter)) {
            selected.add(filter);
        }
        notifyDataSetChanged();
    }

    @Override
    public ChipHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ChipHolder(LayoutInflater.from(context).inflate(R.layout.mep_transaction_filter_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ChipHolder holder, int position) {
        final ActionFilter filter = items.get(position);
        holder.label.setText(labelOf(filter));
        // The selected look follows the on list, and the click is rebound on every bind so a
        // recycled holder reports the filter of its current row.
        holder.label.setSelected(selected.contains(filter));
        holder.label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onFilterChanged(filter);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private String labelOf(ActionFilter filter) {
        switch (filter.getType()) {
            // Created date and due date filters show their date range inside the matching label.
            case 102:
                return context.getString(R.string.Created_x, dateRange(filter));
            case 103:
                return context.getString(R.string.Due_x, dateRange(filter));
            case 104:
                // The first sub category, if there is one, is appended as the currency: min 10,
                // max empty and sub category USD give the greater-than text for 10 followed by "
                // USD".
                String currency = filter.getSubCategories().isEmpty() ? "" : " " + filter.getSubCategories().get(0);
                // An empty bound is open: an empty min shows only the max, an empty max shows only
                // the min, and with both set the two are joined by the dash format.
                if (TextUtils.isEmpty(filter.getMinAmountString())) {
                    return context.getString(R.string.less_than_x, filter.getMaxAmountString()) + currency;
                } else if (TextUtils.isEmpty(filter.getMaxAmountString())) {
                    return context.getString(R.string.greater_than_x, filter.getMinAmountString()) + currency;
                }
                return context.getString(R.string.x_dash_x, filter.getMinAmountString(), filter.getMaxAmountString()) + currency;
            // Filters that carry a plain value, such as sub category, beneficiary and currency,
            // show that value as the label.
            default:
                return filter.getValue();
        }
    }

    private String dateRange(ActionFilter filter) {
        // Date and year only, with no time; both ends are formatted the same way and then joined
        // by the dash format.
        int flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR;
        return context.getString(R.string.x_dash_x, DateUtils.formatDateTime(context, filter.getFromDate(), flags),
                DateUtils.formatDateTime(context, filter.getToDate(), flags));
    }

    static class ChipHolder extends RecyclerView.ViewHolder {
        final TextView label;

        ChipHolder(View view) {
            super(view);
            label = (TextView) view;
        }
    }
}
