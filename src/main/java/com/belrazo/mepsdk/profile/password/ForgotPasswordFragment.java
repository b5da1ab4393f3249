/*
 * Shows a password reset web page inside a branded screen. onViewCreated picks the address, tints
 * the toolbar with the branding's primary color and loads the page. The toolbar's back arrow
 * finishes the whole hosting activity, not just this fragment, and onDestroyView destroys the web
 * view.
 */
package com.belrazo.mepsdk.profile.password;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.ui.app.AppConfig;
import com.belrazo.binder.ui.branding.BrandingManager;
import com.belrazo.binder.ui.page.layer.EnhancedWebView;
import com.belrazo.mepsdk.R;

/**
 * The server's page for resetting a forgotten password, in a web view: the page at the "url"
 * argument, else the linked server's forgot-password page.
 */
public class ForgotPasswordFragment extends Fragment {
    public static final String ARG_URL = "url";

    private EnhancedWebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mep_fragment_forgot_password, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.forgot_password_toolbar);
        toolbar.setBackgroundColor(BrandingManager.getInstance().getPrimaryColor());
        toolbar.setNavigationOnClickListener(v -> getActivity().finish());

        String url = getArguments() == null ? null : getArguments().getString(ARG_URL);
        // Without an argument the page is the server URL with one more path segment,
        // forgotpassword, appended; when the server URL is empty too, url stays null and the web
        // view is left blank.
        if (url == null && !AppConfig.getInstance().getServerUrl().isEmpty()) {
            url = Uri.parse(AppConfig.getInstance().getServerUrl()).buildUpon()
                    .appendPath("forgotpassword").build().toString();
        }
        webView = (EnhancedWebView) view.findViewById(R.id.forgot_password_webview);
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The web view is destroyed along with the view, so its resources go with it; a new one is
        // found on the next onViewCreated.
        webView.destroy();
    }
}
