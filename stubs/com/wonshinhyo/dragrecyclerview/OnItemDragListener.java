// Stand-in for the drag-and-drop recycler view library (com.wonshinhyo:dragrecyclerview), which
// no registry serves: its drag listener, as the rearrange screen uses it.
package com.wonshinhyo.dragrecyclerview;

/** Hears an item dropped at a new place, or swiped away. */
public interface OnItemDragListener {
    void onMove(int from, int to);

    void onSwiped(int position);
}
