package com.belrazo.binder.ui.util;

/**
 * File names from free text.
 */
public class FileNameUtils {

    /**
     * The text with the characters a file name can't hold replaced by "_".
     */
    public static String toValidFileName(String name) {
        return name == null ? "" : name.trim().replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "_");
    }
}
