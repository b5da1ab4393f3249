package com.belrazo.binder.ui.util;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.belrazo.util.Log;

import java.io.File;

/**
 * Content uris for the app's own files, to hand to other apps.
 */
public class FileProviderUtils {

    /**
     * The uri of the file from the app's file provider, or null for a file it does not share.
     */
    public static Uri getUriForFile(Context context, File file) {
        try {
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        } catch (IllegalArgumentException e) {
            Log.w("FileProviderUtils", "getUriForFile: {}", e.toString());
            return null;
        }
    }
}
