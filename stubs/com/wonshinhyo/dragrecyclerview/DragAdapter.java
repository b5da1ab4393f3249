// Stand-in for the drag-and-drop recycler view library (com.wonshinhyo:dragrecyclerview), which
// no registry serves: the adapter whose items the user drags to reorder.
package com.wonshinhyo.dragrecyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import java.util.Collections;
import java.util.List;

/**
 * Holds the items in a list it reorders as they are dragged; which gestures drag or swipe is
 * switched on here, and a DragRecyclerView carries them out.
 */
public abstract class DragAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected final Context context;
    protected List<T> data;
    private OnItemDragListener listener;
    private boolean longPressDrag = true;
    private boolean handleDrag;
    private boolean swipe;

    public DragAdapter(Context context, List<T> data) {
        this.context = context;
        this.data = data;
    }

    public List<T> getData() {
        return data;
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    public void setOnItemDragListener(OnItemDragListener listener) {
        this.listener = listener;
    }

    public void setLongPressDragEnabled(boolean enabled) {
        longPressDrag = enabled;
    }

    public void setHandleDragEnabled(boolean enabled) {
        handleDrag = enabled;
    }

    public void setSwipeEnabled(boolean enabled) {
        swipe = enabled;
    }

    boolean isLongPressDragEnabled() {
        return longPressDrag;
    }

    boolean isSwipeEnabled() {
        return swipe;
    }

    /** A whole drag: the item at from is dropped at to. */
    public void move(int from, int to) {
        if (shift(from, to)) {
            dropped(from, to);
        }
    }

    /** Moves the item while it is dragged; false when there is no such move. */
    boolean shift(int from, int to) {
        if (from == to || from < 0 || to < 0 || from >= getItemCount() || to >= getItemCount()) {
            return false;
        }
        data.add(to, data.remove(from));
        notifyItemMoved(from, to);
        return true;
    }

    /** Tells the listener where the dragged item, first at from, was dropped. */
    void dropped(int from, int to) {
        if (listener != null && from != to) {
            listener.onMove(from, to);
        }
    }

    /** Drops the swiped item, then tells the listener. */
    void swiped(int position) {
        data.remove(position);
        notifyItemRemoved(position);
        if (listener != null) {
            listener.onSwiped(position);
        }
    }
}
