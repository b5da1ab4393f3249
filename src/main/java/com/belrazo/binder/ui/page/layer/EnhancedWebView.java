package com.belrazo.binder.ui.page.layer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belrazo.binder.ui.util.ViewUtils2;
import com.belrazo.util.Log;

/**
 * A web view that keeps web pages inside it. In SSO mode it runs the identity provider's scripts
 * and hands the page's redirect to a non-web address (the app's moxo:// login link) to the
 * system, as a browser would.
 */
public class EnhancedWebView extends WebView {
    private static final String TAG = "EnhancedWebView";
    private boolean ssoMode;

    public EnhancedWebView(Context context) {
        this(context, null);
    }

    public EnhancedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                if (!ssoMode || "http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
                    return false;
                }
                Log.i(TAG, "shouldOverrideUrlLoading: open {}", uri.getScheme());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                if (ViewUtils2.canHandleIntent(getContext(), intent)) {
                    getContext().startActivity(intent);
                }
                return true;
            }
        });
    }

    public void setSsoMode(boolean ssoMode) {
        this.ssoMode = ssoMode;
        getSettings().setJavaScriptEnabled(ssoMode);
        getSettings().setDomStorageEnabled(ssoMode);
    }
}
