package com.belrazo.binder.ui.image;

/**
 * Where an image is loaded from, and the URI it is loaded by.
 */
public enum FileType {
    FILE("file://");

    private final String scheme;

    FileType(String scheme) {
        this.scheme = scheme;
    }

    public String toUri(String path) {
        return scheme + path;
    }
}
