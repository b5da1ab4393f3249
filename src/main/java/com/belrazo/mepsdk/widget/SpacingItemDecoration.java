package com.belrazo.mepsdk.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Spacing of a horizontal list: before the first item, after the last, and between items, each
 * from a dimension resource.
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private final int start;
    private final int end;
    private final int between;

    public SpacingItemDecoration(Context context, int startDimenRes, int endDimenRes, int betweenDimenRes) {
        start = context.getResources().getDimensionPixelSize(startDimenRes);
        end = context.getResources().getDimensionPixelSize(endDimenRes);
        between = context.getResources().getDimensionPixelSize(betweenDimenRes);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int count = state.getItemCount();
        outRect.left = position == 0 ? start : between / 2;
        outRect.right = position == count - 1 ? end : between - between / 2;
    }
}
