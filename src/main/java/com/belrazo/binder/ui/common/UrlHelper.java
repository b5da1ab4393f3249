package com.belrazo.binder.ui.common;

import com.belrazo.binder.ui.app.AppConfig;

/**
 * Addresses of the server's web pages.
 */
public final class UrlHelper {

    /** 8: the page that resets a forgotten password; any other page: the server's address. */
    public static String getUrl(int page) {
        String server = AppConfig.getInstance().getServerUrl();
        return page == 8 ? server + "/web/forgot-password" : server;
    }

    private UrlHelper() {
    }
}
