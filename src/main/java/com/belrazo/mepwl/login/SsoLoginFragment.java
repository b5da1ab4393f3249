/*
 * Shows the SSO login page in an embedded web view set to SSO mode, taking the URL from the
 * fragment arguments. Before loading, cookies are enabled, session cookies are removed and the
 * change is saved to storage, so the page does not reuse an earlier session cookie. The toolbar
 * takes the brand's primary colour.
 */
package com.belrazo.mepwl.login;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.belrazo.binder.ui.branding.BrandingManager;
import com.belrazo.binder.ui.page.layer.EnhancedWebView;
import com.belrazo.mepwl.R;

public class SsoLoginFragment extends Fragment {

    public static final String TAG = SsoLoginFragment.class.getSimpleName();

    /**
     * Argument key that LoginFragment fills with the SSO URL.
     */
    public static final String EXTRA_LOGIN_URL = "sso_login_url";

    private EnhancedWebView webView;
    private String ssoLoginUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // A missing key gives an empty string and no arguments leaves the field null; both
            // skip loading.
            ssoLoginUrl = args.getString(EXTRA_LOGIN_URL, "");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sso_login, container, false);
    }

    @Override
    public void onViewCreated(View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.sso_login_toolbar);
        toolbar.setBackgroundColor(BrandingManager.getInstance().getPrimaryColor());

        webView = (EnhancedWebView) view.findViewById(R.id.sso_login_webview);
        webView.setSsoMode(true);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Removes session cookies so an earlier SSO session is not picked up by the new page.
        cookieManager.removeSessionCookie();

        // On API 21 and later, flush saves the cookie change to storage; older versions need
        // CookieSyncManager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.flush();
        } else {
            CookieSyncManager.createInstance(getActivity());
            CookieSyncManager.getInstance().sync();
        }

        // With no URL, the web view stays blank.
        if (!TextUtils.isEmpty(ssoLoginUrl)) {
            webView.loadUrl(ssoLoginUrl);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Frees the web view when the fragment's view is torn down.
        webView.destroy();
    }
}
