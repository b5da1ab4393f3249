package com.belrazo.binder.ui.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The app's log files.
 */
public class LogFileUtil {

    /**
     * Empties the log file, when there is one.
     */
    public static void clear(File file) throws IOException {
        if (file != null && file.exists()) {
            new FileOutputStream(file).close();
        }
    }
}
