package com.belrazo.binder.ui.files;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Which rows of a list are selected, by position and item id. Selection only works while the list
 * is selectable; in single selection, selecting a row clears the others.
 */
public class SelectionManager {
    private final List<long[]> selected = new ArrayList<>();
    private boolean selectable;
    private boolean singleSelection;

    public boolean isSelectable() {
        return selectable;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public void setSingleSelection(boolean singleSelection) {
        this.singleSelection = singleSelection;
    }

    public boolean isSelected(int position, long id) {
        return indexOf(position, id) >= 0;
    }

    public void setSelected(int position, long id, boolean isSelected) {
        int index = indexOf(position, id);
        if (isSelected && index < 0 && selectable) {
            if (singleSelection) {
                selected.clear();
            }
            selected.add(new long[]{position, id});
        } else if (!isSelected && index >= 0) {
            selected.remove(index);
        }
    }

    /** Flips the selection of the holder's row. */
    public void toggleSelection(SelectableViewHolder holder) {
        int position = holder.getAdapterPosition();
        setSelected(position, holder.getItemId(), !isSelected(position, holder.getItemId()));
    }

    /**
     * A tap on the holder's row: while the list is selectable it flips the row's selection and
     * answers true; otherwise it answers false and the tap is an ordinary click.
     */
    public boolean tapSelection(SelectableViewHolder holder) {
        if (!selectable) {
            return false;
        }
        toggleSelection(holder);
        return true;
    }

    /** The selected positions, in ascending order. */
    public List<Integer> getSelectedPositions() {
        List<Integer> positions = new ArrayList<>();
        for (long[] s : selected) {
            positions.add((int) s[0]);
        }
        Collections.sort(positions);
        return positions;
    }

    public void clearSelections() {
        selected.clear();
    }

    private int indexOf(int position, long id) {
        for (int i = 0; i < selected.size(); i++) {
            if (selected.get(i)[0] == position && selected.get(i)[1] == id) {
                return i;
            }
        }
        return -1;
    }
}
