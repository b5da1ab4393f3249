/*
 * Backs a list view with an adapter-owned ArrayList. Subclasses create and fill row views, while
 * this class recycles rows, reports counts and items by position, and notifies the list after each
 * change made through setEntries, addAll or remove.
 */
package com.belrazo.binder.ui.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A list adapter over its own list of items: a row is made by {@link #newView} and filled by
 * {@link #bindView}.
 */
public abstract class BaseArrayAdapter<T> extends BaseAdapter {

    protected final List<T> items = new ArrayList<>();
    private final Context context;

    public BaseArrayAdapter(Context context) {
        this.context = context;
    }

    protected abstract View newView(Context context, int position, ViewGroup parent, int viewType);

    protected abstract void bindView(View view, Context context, int position);

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is and only rebound, so bindView must reset every field
        // it sets; newView runs only when no row is offered.
        View view = convertView != null ? convertView
                : newView(context, position, parent, getItemViewType(position));
        bindView(view, context, position);
        return view;
    }

    /**
     * Shows these items in place of the ones before.
     */
    public void setEntries(List<T> entries) {
        items.clear();
        // A null list empties the adapter and still notifies the list.
        if (entries != null) {
            items.addAll(entries);
        }
        notifyDataSetChanged();
    }

    public void addAll(Collection<? extends T> entries) {
        if (entries != null) {
            items.addAll(entries);
            notifyDataSetChanged();
        }
    }

    public void remove(T item) {
        if (items.remove(item)) {
            notifyDataSetChanged();
        }
    }
}
