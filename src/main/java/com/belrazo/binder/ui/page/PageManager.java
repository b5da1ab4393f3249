package com.belrazo.binder.ui.page;

/**
 * Holds the host app's hook for the pages the UI library opens.
 */
public final class PageManager {

    /** The host app's side of the pages; set once when the SDK starts. */
    public interface PageCallback {
    }

    private static PageCallback pageCallback;

    private PageManager() {
    }

    public static void setPageCallback(PageCallback callback) {
        pageCallback = callback;
    }
}
