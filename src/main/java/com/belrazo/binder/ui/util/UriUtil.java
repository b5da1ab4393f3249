/*
 * Turns a uri into a local file path. File uris give their path directly. Other uris are named
 * from their display name and copied byte by byte through the content resolver into the app's temp
 * directory.
 */
package com.belrazo.binder.ui.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import com.belrazo.binder.ui.app.AppConfig;
import com.belrazo.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File paths for uris.
 */
public class UriUtil {

    /**
     * The path of a file uri; a content uri is copied, under its display name, to
     * AppConfig.getTempDir() and that copy's path returned. Null when it can't be read.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // The last path segment is the fallback name when the query gives no display name.
        String name = uri.getLastPathSegment();
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                name = cursor.getString(0);
            }
        }
        // getName drops any directory parts, so the copy lands directly in the temp dir; a null
        // name becomes "null". An existing file of that name is overwritten.
        File file = new File(AppConfig.getTempDir(), new File(String.valueOf(name)).getName());
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            // The output file has already been created, left empty, by the time this null check
            // runs.
            if (in == null) {
                return null;
            }
            byte[] buf = new byte[8192];
            // read returns -1 at the end of the stream, so the loop stops there.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            Log.w("UriUtil", "getPath: {}", e.toString());
            return null;
        }
    }
}
