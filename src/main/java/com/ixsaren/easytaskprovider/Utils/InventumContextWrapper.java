/*
 * Builds a screen's context whose configuration carries the given language and its layout
 * direction. The configuration is copied from the base context's, so other settings stay.
 */
package com.ixsaren.easytaskprovider.Utils;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;

import java.util.Locale;

/** Wraps a screen's base context so that its resources resolve in the given language. */
public class InventumContextWrapper extends ContextWrapper {

    public InventumContextWrapper(Context base) {
        super(base);
    }

    public static ContextWrapper wrap(Context context, String language, String page) {
        Locale locale = new Locale(language);
        // Also changes the process-wide default locale, which later locale-dependent formatting
        // then follows.
        Locale.setDefault(locale);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        configuration.setLayoutDirection(locale);
        return new InventumContextWrapper(context.createConfigurationContext(configuration));
    }
}
