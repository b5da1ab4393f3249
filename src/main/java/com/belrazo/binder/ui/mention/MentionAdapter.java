/*
 * Keeps two lists of people who can be mentioned: items, the full set, and the adapter's own shown
 * list, which the filter replaces with the matches. addItem puts a person into both lists, but
 * only when items holds no equal one already. Filtering matches a lowercased prefix of each
 * display name. A Contact is named by ContactNameFormatter and anything else by String.valueOf.
 * The same name is what rows show and what a picked suggestion turns into in the text field.
 */
package com.belrazo.binder.ui.mention;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.ui.util.ContactNameFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * The people who may be @mentioned in a text field, listed by name in its drop-down.
 *
 * @param <T> a contact or member
 */
public class MentionAdapter<T> extends ArrayAdapter<T> {
    /**
     * The full list, never narrowed by a filter; each filtering starts from it, so people hidden
     * by one search come back on the next.
     */
    private final List<T> items = new ArrayList<>();

    public MentionAdapter(Context context, List<T> items) {
        // The adapter gets its own copy, so clear() in publishResults empties only the shown list
        // and leaves both the caller's list and items untouched.
        super(context, android.R.layout.simple_dropdown_item_1line, new ArrayList<T>(items));
        this.items.addAll(items);
    }

    /** Adds a person once. */
    public void addItem(T item) {
        // Duplicates are judged by equals, so a person already listed is added to neither list a
        // second time.
        if (!items.contains(item)) {
            items.add(item);
            add(item);
        }
    }

    /** Every person that may be mentioned, whatever the filter shows. */
    public List<T> getItems() {
        return items;
    }

    /** Narrows the drop-down to the people whose name starts with the typed text. */
    public void filter(String typed) {
        getFilter().filter(typed);
    }

    private static String nameOf(Object item) {
        return item instanceof Contact ? ContactNameFormatter.format((Contact) item) : String.valueOf(item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        // Rows show the formatted name in place of the toString text the base adapter would set.
        view.setText(nameOf(getItem(position)));
        return view;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence typed) {
                // A null prefix becomes empty, and every name starts with the empty string, so
                // clearing the text shows everyone. For example, typed "Al" matches "alice" and
                // "Alan" but not "Sal".
                String prefix = typed == null ? "" : typed.toString().toLowerCase();
                List<T> found = new ArrayList<>();
                // performFiltering runs on the filter's worker thread, so it loops over a snapshot
                // of items rather than the live list.
                for (T item : new ArrayList<>(items)) {
                    if (nameOf(item).toLowerCase().startsWith(prefix)) {
                        found.add(item);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = found;
                results.count = found.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence typed, FilterResults results) {
                // Notification is switched off so that clear and addAll do not each redraw the
                // list; notifyDataSetChanged then redraws once and switches notify-on-change back
                // on.
                setNotifyOnChange(false);
                clear();
                addAll((List<T>) results.values);
                notifyDataSetChanged();
            }

            @Override
            public CharSequence convertResultToString(Object result) {
                // A chosen suggestion is written into the text field as this display name rather
                // than the object's toString.
                return nameOf(result);
            }
        };
    }
}
