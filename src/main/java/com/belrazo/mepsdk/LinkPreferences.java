package com.belrazo.mepsdk;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * What the last email login linked with: the email and the server's domains. A login as another
 * user is told apart from a repeated one by the saved email.
 */
final class LinkPreferences {
    private static final String NAME = "mep_link";

    private LinkPreferences() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    static String getLastEmail(Context context) {
        return prefs(context).getString("email", null);
    }

    static void saveEmail(Context context, String email) {
        prefs(context).edit().putString("email", email).apply();
    }

    static void saveDomains(Context context, String baseDomain, String httpsDomain, String wssDomain) {
        prefs(context).edit().putString("base_domain", baseDomain).putString("https_domain", httpsDomain)
                .putString("wss_domain", wssDomain).apply();
    }

    static void clear(Context context) {
        prefs(context).edit().clear().apply();
    }
}
