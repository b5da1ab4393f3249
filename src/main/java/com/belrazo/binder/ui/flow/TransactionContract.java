package com.belrazo.binder.ui.flow;

import android.content.Context;
import android.view.View;

/**
 * The head of a flow screen: a view that shows the flow's item (a meet, a transaction) and the
 * actions on it, bound again each time the list shows it.
 */
public abstract class TransactionContract<T> {
    /** The screen that hosts the head. */
    public interface Callback {
    }

    protected final Context context;
    public final View itemView;
    protected final Callback callback;
    protected T item;
    protected boolean enabled = true;

    public TransactionContract(Context context, View itemView, Callback callback) {
        this.context = context;
        this.itemView = itemView;
        this.callback = callback;
    }

    public void setItem(T item) {
        this.item = item;
    }

    /** Shows the item; the position is the head's place in the list. */
    public void onBind(int position) {
    }

    /** Whether the actions can be used. */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void onClick(View view) {
    }

    public abstract void onAction(View view, int type);
}
