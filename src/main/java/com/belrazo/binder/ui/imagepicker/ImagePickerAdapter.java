/*
 * Backs a photo grid with a cursor of image rows. Each cell shows a thumbnail loaded from the
 * row's "_data" path, plus a tick when its position is selected. Selection lives in the public
 * selectedItems map, from cursor position to path; the hosting activity edits this map directly
 * and reads it back through getSelectedPaths and hasSelection. The adapter also listens to scroll
 * state: it skips path reads while the grid moves and rebinds the cells once scrolling stops.
 */
package com.belrazo.binder.ui.imagepicker;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.CursorAdapter;
import android.widget.ImageView;

import com.belrazo.binder.ui.branding.BrandingManager;
import com.belrazo.binder.ui.image.FileType;
import com.belrazo.binder.ui.util.ImageLoader;
import com.belrazo.binder.ui.util.ViewUtils;
import com.belrazo.common.framework.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ImagePickerAdapter extends CursorAdapter implements OnScrollListener {
    private static LayoutInflater inflater;
    private final int dataColumnIndex;
    private final DisplayMetrics displayMetrics;
    /**
     * Keyed by cursor position, so a selection names a row index, not a file; each position maps
     * to at most one path, and putting a position again overwrites its entry.
     */
    public HashMap<Integer, String> selectedItems;
    /**
     * Thumbnails are requested at 110 dp converted to pixels, e.g. 220 px square on a screen with
     * density 2.0.
     */
    private final int thumbSize;
    /**
     * Cleared during touch scroll and fling so bindView skips the cursor read, and set back to
     * true only when the grid goes idle.
     */
    private boolean pathsEnabled = true;

    public static class ViewHolder {
        public ImageView thumbView;
        public ImageView tickView;
    }

    public ImagePickerAdapter(Activity activity, Cursor cursor) {
        super(activity, cursor);
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dataColumnIndex = cursor.getColumnIndex("_data");
        this.selectedItems = new HashMap();
        this.displayMetrics = activity.getResources().getDisplayMetrics();
        this.thumbSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 110.0F,
                activity.getResources().getDisplayMetrics());
    }

    public void bindView(View convertView, Context context, Cursor cursor) {
        ViewHolder holder = (ViewHolder) convertView.getTag();
        String path = "";
        // While scrolling, the path stays empty; the rebind triggered at idle in
        // onScrollStateChanged later supplies the real path.
        if (this.pathsEnabled) {
            path = cursor.getString(this.dataColumnIndex);
        }
        holder.thumbView.setTag(path);
        // The tick view carries the cursor position as its tag, while the thumb view carries the
        // path.
        holder.tickView.setTag(Integer.valueOf(cursor.getPosition()));
        ImageLoader.displayImage(FileType.FILE.toUri(path), 0, R.drawable.placeholder, thumbSize, thumbSize,
                holder.thumbView);
        // Both branches set alpha and visibility because a recycled view keeps the look of
        // whichever row it showed before.
        if (selectedItems.containsKey(cursor.getPosition())) {
            holder.thumbView.setAlpha(0.5F);
            holder.tickView.setVisibility(View.VISIBLE);
        } else {
            holder.thumbView.setAlpha(1.0F);
            holder.tickView.setVisibility(View.GONE);
        }
    }

    public Object getItem(int position) {
        return getPath(position);
    }

    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = inflater.inflate(R.layout.adapter_select_photos, null);
        ViewHolder holder = new ViewHolder();
        holder.thumbView = ((ImageView) view.findViewById(R.id.imageViewThumb));
        holder.tickView = ((ImageView) view.findViewById(R.id.imageViewTick));
        holder.tickView.setImageDrawable(BrandingManager.getInstance().getCheckmarkDrawable());
        view.setTag(holder);
        ViewUtils.register(this, view);
        return view;
    }

    public String getPath(int position) {
        final Cursor cursor = getCursor();
        // Repositions the adapter's own cursor to read the row, which is how getItem resolves a
        // position to a path rather than to a row.
        cursor.moveToPosition(position);
        return cursor.getString(this.dataColumnIndex);
    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case OnScrollListener.SCROLL_STATE_FLING:
                pathsEnabled = false;
                break;
            case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                pathsEnabled = false;
                break;
            case OnScrollListener.SCROLL_STATE_IDLE:
                pathsEnabled = true;
                // Sends the visible cells through bindView again so the thumbnails skipped during
                // the scroll get loaded with real paths.
                notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    public ArrayList<String> getSelectedPaths() {
        ArrayList<String> selectedPaths = new ArrayList<String>();
        // The order follows HashMap iteration, not the order in which items were tapped.
        for (String value : selectedItems.values())
            selectedPaths.add(value);
        return selectedPaths;
    }

    public boolean hasSelection() {
        return selectedItems.size() > 0;
    }
}
