package com.belrazo.binder.ui.util;

import com.belrazo.binder.model.entity.Document;

/**
 * Board file helpers.
 */
public final class FileUtil {
    private FileUtil() {
    }

    /** The file's name, or null for no file. */
    public static String getFileName(Document document) {
        return document == null ? null : document.getName();
    }
}
