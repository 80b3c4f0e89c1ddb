/*
 * Returns a context configured for the language saved in a preferences file of its own, or for the
 * caller's default. It neither sets the default locale nor writes the preference.
 */
package com.ixsaren.easytaskprovider.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import java.util.Locale;

/** Sets the language kept under its own key, or the given default, on a context. */
public class LocaleHelper {
    private static final String SELECTED_LANGUAGE = "Locale.Helper.Selected.Language";

    public static Context onAttach(Context context, String defaultLanguage) {
        // One string names both the preferences file and the key inside it.
        SharedPreferences preferences = context.getSharedPreferences(SELECTED_LANGUAGE, Context.MODE_PRIVATE);
        Locale locale = new Locale(preferences.getString(SELECTED_LANGUAGE, defaultLanguage));
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        configuration.setLayoutDirection(locale);
        return context.createConfigurationContext(configuration);
    }
}
