/*
 * Adapts a list of FileItem pages to the drag-enabled grid used for rearranging, and owns the one
 * SelectionManager that every PageViewHolder it creates shares. Holders are inflated from a single
 * layout whatever the view type, and each is sized here before binding hands it the item and its
 * position. Selection edits go through that manager by position and item id. Removals and
 * select-mode changes end in notifyDataSetChanged, so any registered data observer sees them.
 */
package com.belrazo.binder.ui.rearrange;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.model.entity.FileItem;
import com.belrazo.binder.ui.files.SelectionManager;
import com.belrazo.binder.ui.util.KeyboardUtil;
import com.belrazo.binder.ui.util.ViewUtils2;
import com.belrazo.common.framework.R;
import com.wonshinhyo.dragrecyclerview.DragAdapter;

import java.util.ArrayList;
import java.util.List;

class RearrangeAdapter extends DragAdapter<FileItem> {
    private final static String TAG = "RearrangeAdapter";
    /**
     * Created once per adapter and passed to each holder, so taps in any holder and the methods
     * below read and write the same state.
     */
    private SelectionManager selection = new SelectionManager();
    private final ItemClickListener listener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return inflateHolder(viewGroup, viewType);
    }

    public RearrangeAdapter(Context c, ItemClickListener listener, List<FileItem> items) {
        super(c, items);
        this.listener = listener;
    }

    /**
     * Does nothing unless the mode actually changes. Leaving select mode clears selections first,
     * so no page stays marked once taps stop selecting; the full rebind then redraws every border.
     */
    public void setSelectMode(boolean selectMode) {
        if (selection != null && selection.isSelectable() != selectMode) {
            if (!selectMode) {
                selection.clearSelections();
            }

            selection.setSelectable(selectMode);
            super.notifyDataSetChanged();
        }
    }

    public PageViewHolder inflateHolder(ViewGroup viewGroup, int viewType) {

        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.mx_item_rearrange_pages, viewGroup, false);
        applyItemSize(viewGroup.getContext(), v);
        return new PageViewHolder(v, selection, listener, null);
    }

    /**
     * The base class binds first, then the item at the same position goes to the holder. If data
     * is null the holder keeps whatever it showed before.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);
        PageViewHolder vh = (PageViewHolder) holder;
        if (data != null) {
            vh.bind(data.get(position), position);
        }
    }

    /**
     * Pages are collected first and removed in one removeAll so the indices stay valid: with
     * positions 1 and 3 selected among five pages, removing index 1 first would shift the page at
     * 3 down to 2. Each position is unselected before its page goes, so the manager keeps no
     * positions past the new end. The notify runs even when nothing was removed.
     */
    public void removeSelectedPages() {
        if (selection != null) {
            if (data != null) {
                List<Integer> positions = selection.getSelectedPositions();
                if (positions != null) {
                    List<FileItem> pagesToRemove = new ArrayList<>();
                    for (int position : positions) {
                        selection.setSelected(position, getItemId(position), false);
                        pagesToRemove.add(data.get(position));
                    }

                    data.removeAll(pagesToRemove);
                }
            }
        }

        RearrangeAdapter.this.notifyDataSetChanged();
    }

    public int getSelectedCount() {
        int count = 0;
        if (selection != null) {
            List<Integer> positions = selection.getSelectedPositions();
            if (positions != null) {
                count = positions.size();
            }
        }

        return count;
    }

    /**
     * Unselects but does not notify; the caller must call notifyDataSetChanged for borders and
     * counts to update.
     */
    public void clearSelection() {
        if (selection != null) {
            List<Integer> positions = selection.getSelectedPositions();
            if (positions != null) {
                for (int position : positions) {
                    selection.setSelected(position, getItemId(position), false);
                }
            }
        }

    }

    /**
     * Height is 240 dp on tablets and 200 dp otherwise, scaled by density and truncated to int: a
     * phone at density 2.75 gets 550 px. The width fills the grid column.
     */
    private void applyItemSize(Context context, View v) {
        final float scale = ViewUtils2.getDensity(context);
        int itemHeight;
        if (KeyboardUtil.isTablet(context)) {
            itemHeight = (int) (scale * 240f);
        } else {
            itemHeight = (int) (scale * 200f);
        }

        RecyclerView.LayoutParams params = new GridLayoutManager.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, itemHeight);
        v.setLayoutParams(params);
    }

    /**
     * PageViewHolder calls onItemSelectionChanged when the selection manager takes a tap and
     * onItemClick otherwise.
     */
    public interface ItemClickListener {
        void onItemClick(View v, int position, long id);

        void onItemSelectionChanged(View v, int position, long id, boolean isSelected);
    }
}
