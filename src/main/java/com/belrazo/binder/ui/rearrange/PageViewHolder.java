/*
 * Binds one page of the rearrange grid: a thumbnail, a 1-based page number and a border that shows
 * whether the page is selected. The adapter's bind call stores the FileItem and paints the border
 * and thumbnail from the current selection state. A tap goes to the selection manager handed to
 * the DragHolder constructor, and its answer decides which of the two listener callbacks runs.
 * Selection state is kept in that manager, not in the holder, so the holder and the adapter read
 * the same state.
 */
package com.belrazo.binder.ui.rearrange;

import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrazo.binder.model.entity.FileItem;
import com.belrazo.binder.ui.files.SelectionManager;
import com.belrazo.binder.ui.app.AppConfig;
import com.belrazo.binder.ui.util.ImageLoader;
import com.belrazo.common.framework.R;
import com.wonshinhyo.dragrecyclerview.DragHolder;

public class PageViewHolder extends DragHolder implements View.OnClickListener {

    private static final String TAG = "PageViewHolder";

    public final ImageView thumbnail;
    private RelativeLayout fileLayout;
    private View thumbnailContainer;

    private final TextView pageNumber;
    /**
     * Null until bind runs; onClick ignores every tap until then.
     */
    private FileItem file;
    private RearrangeAdapter.ItemClickListener listener;
    private static ColorFilter dimFilter =
            new LightingColorFilter(0xFF000000, Color.parseColor("#A01F2126"));

    public PageViewHolder(View itemView, SelectionManager selection,
                          RearrangeAdapter.ItemClickListener listener, View.OnCreateContextMenuListener contextMenuListener) {
        this(itemView, selection, false, listener);
    }

    public PageViewHolder(View itemView, SelectionManager selection, boolean actionModeEnabled,
                          RearrangeAdapter.ItemClickListener listener) {
        this(itemView, selection, actionModeEnabled, true, listener);
    }

    /**
     * Child views are looked up by id and any of them may be absent from the layout, which is why
     * bind and onClick null-check them. The whole item view is the click target.
     */
    public PageViewHolder(View itemView, SelectionManager selection, boolean actionModeEnabled,
                          boolean multiSelect, RearrangeAdapter.ItemClickListener listener) {
        super(itemView, selection);

        this.listener = listener;

        itemView.setOnClickListener(this);

        pageNumber = (TextView) itemView.findViewById(R.id.file_page_nums);

        thumbnail = (ImageView) itemView.findViewById(R.id.iv_thumbnail);
        thumbnailContainer = itemView.findViewById(R.id.layout_thumbnail);
        fileLayout = (RelativeLayout) itemView.findViewById(R.id.file_layout);

    }

    /**
     * Selection is read from the manager for this position and item id, so a rebind after
     * notifyDataSetChanged redraws the border from shared state. The page number is 1-based:
     * position 0 shows "1" and position 4 shows "5".
     */
    public void bind(FileItem item, int position) {
        this.file = item;

        final boolean isSelected = selectionManager.isSelected(position, getItemId());

        if (fileLayout != null) {
            fileLayout.setBackgroundResource(isSelected ? R.drawable.file_item_border_selected : R.drawable.item_border);
        }
        if (thumbnail != null) {
            loadThumbnail(thumbnail, false);
        }

        if (pageNumber != null) {
            pageNumber.setText(String.valueOf(position + 1));
        }
    }

    @Override
    public void onClick(View v) {
        if (file == null) {
            return;
        }

        // If the selection manager takes the tap, the border is redrawn from the holder's new
        // selection state and the listener gets the layout position, id and that state. Otherwise
        // the tap is passed on as a plain item click.
        if (selectionManager.tapSelection(this)) {
            if (fileLayout != null) {
                fileLayout.setBackgroundResource(super.isSelected() ? R.drawable.file_item_border_selected : R.drawable.item_border);
            }

            if (listener != null) {
                listener.onItemSelectionChanged(itemView, super.getLayoutPosition(), getItemId(), super.isSelected());
            }

        } else if (listener != null) {
            listener.onItemClick(itemView, super.getLayoutPosition(), getItemId());
        }
    }

    /**
     * Both branches use FIT_CENTER and the same preview background colour; they differ only in
     * where the image comes from.
     */
    private void loadThumbnail(ImageView thumbnail, boolean isDimmed) {

        if (file.getFileType() == 0) {
            thumbnail.setScaleType(ImageView.ScaleType.FIT_CENTER);
            ImageLoader.load(file, thumbnail);
            if (thumbnailContainer != null) {
                thumbnailContainer.setBackgroundColor(AppConfig.getColor(R.color.file_preview_bg_color));
            }
        } else {
            thumbnail.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Type 60 with no thumbnail gets a fixed drawable instead of an image loaded through
            // ImageLoader.
            if (file.getFileType() == 60 && !file.hasThumbnail()) {
                // clear the Glide tag before showing the URL icon
                thumbnail.setTag(R.id.glide_image_view_tag, null);
                thumbnail.setImageResource(R.drawable.file_type_url_large);
            } else {
                ImageLoader.load(file, thumbnail);
            }

            if (thumbnailContainer != null) {
                thumbnailContainer.setBackgroundColor(AppConfig.getColor(R.color.file_preview_bg_color));
            }
        }
    }

}
