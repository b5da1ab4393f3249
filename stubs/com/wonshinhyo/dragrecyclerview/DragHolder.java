// Stand-in for the drag-and-drop recycler view library (com.wonshinhyo:dragrecyclerview), which
// no registry serves: a draggable row that also takes part in a selection.
package com.wonshinhyo.dragrecyclerview;

import android.view.View;

import com.belrazo.binder.ui.files.SelectableViewHolder;
import com.belrazo.binder.ui.files.SelectionManager;

/** A row of a DragAdapter; its selection is kept by the SelectionManager. */
public class DragHolder extends SelectableViewHolder {

    public DragHolder(View itemView, SelectionManager selectionManager) {
        super(itemView, selectionManager);
    }

    /** Whether this row is selected. */
    public boolean isSelected() {
        return selectionManager.isSelected(getAdapterPosition(), getItemId());
    }
}
