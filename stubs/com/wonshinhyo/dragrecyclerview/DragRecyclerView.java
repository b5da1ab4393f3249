// Stand-in for the drag-and-drop recycler view library (com.wonshinhyo:dragrecyclerview), which
// no registry serves: the list that lets its DragAdapter's items be dragged and swiped.
package com.wonshinhyo.dragrecyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.AttributeSet;

/**
 * A RecyclerView that, with a DragAdapter, moves an item dragged (after a long press) to where it
 * is dropped, in every direction of a grid, and drops a swiped one when swiping is on.
 */
public class DragRecyclerView extends RecyclerView {

    public DragRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        if (adapter instanceof DragAdapter) {
            new ItemTouchHelper(new DragCallback((DragAdapter<?>) adapter)).attachToRecyclerView(this);
        }
    }

    private static final class DragCallback extends ItemTouchHelper.Callback {
        private final DragAdapter<?> adapter;
        private int from = -1, to = -1;

        DragCallback(DragAdapter<?> adapter) {
            this.adapter = adapter;
        }

        @Override
        public int getMovementFlags(RecyclerView view, ViewHolder holder) {
            int drag = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            return makeMovementFlags(drag, adapter.isSwipeEnabled() ? ItemTouchHelper.START | ItemTouchHelper.END : 0);
        }

        @Override
        public boolean isLongPressDragEnabled() {
            return adapter.isLongPressDragEnabled();
        }

        @Override
        public boolean isItemViewSwipeEnabled() {
            return adapter.isSwipeEnabled();
        }

        /** The item follows the drag; the listener hears of it once it is dropped. */
        @Override
        public boolean onMove(RecyclerView view, ViewHolder dragged, ViewHolder target) {
            if (from < 0) {
                from = dragged.getAdapterPosition();
            }
            to = target.getAdapterPosition();
            return adapter.shift(dragged.getAdapterPosition(), to);
        }

        @Override
        public void clearView(RecyclerView view, ViewHolder holder) {
            super.clearView(view, holder);
            if (from >= 0 && to >= 0) {
                adapter.dropped(from, to);
            }
            from = to = -1;
        }

        @Override
        public void onSwiped(ViewHolder holder, int direction) {
            adapter.swiped(holder.getAdapterPosition());
        }
    }
}
