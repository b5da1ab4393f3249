package com.belrazo.binder.ui.files;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A row of a list whose selection a SelectionManager keeps.
 */
public class SelectableViewHolder extends RecyclerView.ViewHolder {
    protected final SelectionManager selectionManager;

    public SelectableViewHolder(View itemView, SelectionManager selectionManager) {
        super(itemView);
        this.selectionManager = selectionManager;
    }
}
