package com.belrazo.binder.ui.common;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Switches the app's language.
 */
public class LocaleHelper {

    /**
     * Makes the language (and country, when given) the default, and returns a context whose
     * resources use it.
     */
    public static Context setLocale(Context context, String language, String country) {
        if (language == null) {
            return context;
        }
        Locale locale = country == null ? new Locale(language) : new Locale(language, country);
        Locale.setDefault(locale);
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        return context.createConfigurationContext(config);
    }
}
