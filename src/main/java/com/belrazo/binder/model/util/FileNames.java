package com.belrazo.binder.model.util;

import org.apache.commons.io.FilenameUtils;

/**
 * File name helpers.
 */
public final class FileNames {
    private FileNames() {
    }

    /** The name without its folder and extension; "" for null. */
    public static String getBaseName(String name) {
        return name == null ? "" : FilenameUtils.getBaseName(name);
    }
}
