package com.belrazo.binder.ui.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.widget.ImageView;

import com.belrazo.binder.model.entity.FileItem;
import com.belrazo.common.framework.R;

/**
 * Shows local images in image views, scaled down to the size asked for; the placeholder shows
 * when there is no image to read.
 */
public final class ImageLoader {
    private ImageLoader() {
    }

    /**
     * Shows the image at a file:// URI (or plain path), read at about width x height and turned
     * by rotation degrees; the placeholder when it can't be read.
     */
    public static void displayImage(String uri, int rotation, int placeholder, int width, int height, ImageView view) {
        String path = uri == null ? null : uri.startsWith("file://") ? Uri.parse(uri).getPath() : uri;
        Bitmap bitmap = path == null || path.isEmpty() ? null : decode(path, width, height);
        if (bitmap == null) {
            view.setImageResource(placeholder);
            return;
        }
        if (rotation != 0) {
            Matrix m = new Matrix();
            m.postRotate(rotation);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        }
        view.setImageBitmap(bitmap);
    }

    /** Shows a page's thumbnail. */
    public static void load(FileItem page, ImageView view) {
        view.setTag(R.id.glide_image_view_tag, page);
        displayImage(page.getThumbnail(), 0, R.drawable.placeholder, view.getWidth(), view.getHeight(), view);
    }

    private static Bitmap decode(String path, int width, int height) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        o.inSampleSize = 1;
        while (width > 0 && height > 0 && o.outWidth / (o.inSampleSize * 2) >= width
                && o.outHeight / (o.inSampleSize * 2) >= height) {
            o.inSampleSize *= 2;
        }
        o.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, o);
    }
}
