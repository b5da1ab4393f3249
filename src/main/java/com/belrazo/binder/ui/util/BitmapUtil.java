package com.belrazo.binder.ui.util;

import android.graphics.Bitmap;
import android.util.Base64;

import com.belrazo.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Avatar pictures as the server takes them (base64 PNG squares of 128, 256 and 512 px) and
 * bitmaps saved to files.
 */
public class BitmapUtil {

    public static String encodeSmall(Bitmap bitmap) {
        return encode(bitmap, 128);
    }

    public static String encodeMedium(Bitmap bitmap) {
        return encode(bitmap, 256);
    }

    public static String encodeLarge(Bitmap bitmap) {
        return encode(bitmap, 512);
    }

    private static String encode(Bitmap bitmap, int size) {
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, size, size, true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        scaled.compress(Bitmap.CompressFormat.PNG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Writes the bitmap to the file; returns the file's path, or null when writing fails.
     */
    public static String saveToFile(Bitmap bitmap, File file, Bitmap.CompressFormat format) {
        try (OutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(format, 100, out)) {
                return null;
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            Log.e("BitmapUtil", "saveToFile: {}", e.toString());
            return null;
        }
    }
}
