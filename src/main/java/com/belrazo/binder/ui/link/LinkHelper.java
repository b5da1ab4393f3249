package com.belrazo.binder.ui.link;

import android.content.Intent;
import android.net.Uri;

import com.belrazo.binder.ui.app.AppConfig;

/**
 * Opens links in the app that handles them (a browser for web links).
 */
public final class LinkHelper {
    public static void openUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppConfig.getContext().startActivity(intent);
    }

    private LinkHelper() {
    }
}
