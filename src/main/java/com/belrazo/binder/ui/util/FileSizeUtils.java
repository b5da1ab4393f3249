package com.belrazo.binder.ui.util;

import android.text.format.Formatter;

import com.belrazo.binder.ui.app.AppConfig;

import java.io.File;
import java.util.List;

/**
 * File sizes as the screens show them.
 */
public class FileSizeUtils {

    /**
     * The total size of the files, as "1.2 MB".
     */
    public static String formatTotalSize(List<String> paths) {
        long total = 0;
        if (paths != null) {
            for (String path : paths) {
                total += new File(path).length();
            }
        }
        return Formatter.formatShortFileSize(AppConfig.getAppContext(), total);
    }
}
