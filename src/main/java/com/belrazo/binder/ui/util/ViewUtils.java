package com.belrazo.binder.ui.util;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Frees the images of views once their owner (an adapter) is done with them.
 */
public class ViewUtils {

    private static final Map<Object, List<View>> registered = new WeakHashMap<>();

    /**
     * Keeps the view to be released with its owner.
     */
    public static void register(Object owner, View view) {
        List<View> views = registered.get(owner);
        if (views == null) {
            views = new ArrayList<>();
            registered.put(owner, views);
        }
        views.add(view);
    }

    /**
     * Clears the images of the views registered with the owner, and forgets them.
     */
    public static void release(Object owner) {
        List<View> views = owner == null ? null : registered.remove(owner);
        if (views != null) {
            for (View view : views) {
                clearImages(view);
            }
        }
    }

    private static void clearImages(View view) {
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(null);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                clearImages(group.getChildAt(i));
            }
        }
    }

    public static void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
