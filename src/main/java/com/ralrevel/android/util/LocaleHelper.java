/*
 * Reads the stored language choice and, when there is one, returns a context whose configuration
 * carries that locale; wrap is the entry point and chosenLocale the lookup it uses.
 */
package com.ralrevel.android.util;

import android.content.Context;
import android.content.res.Configuration;

import com.widget.android.i.PrefsHelper;

import java.util.Locale;

/**
 * Applies the language chosen in the settings (preference "language": 0 Chinese, 1 English, any
 * other value follows the system) to a context.
 */
public final class LocaleHelper {

    private LocaleHelper() {
    }

    /** The language chosen in the settings, or null when it follows the system. */
    public static Locale chosenLocale(Context context) {
        // -1 when nothing was stored, which, like any value other than 0 and 1, means the system
        // language.
        int language = PrefsHelper.getInstance(context).getInt("language", -1);
        if (language == 0) {
            return Locale.SIMPLIFIED_CHINESE;
        } else if (language == 1) {
            return Locale.ENGLISH;
        }
        return null;
    }

    public static Context wrap(Context context) {
        Locale locale = chosenLocale(context);
        if (locale == null) {
            return context;
        }
        // Also changes the JVM-wide default, so formatting that relies on Locale.getDefault
        // follows the choice.
        Locale.setDefault(locale);
        // Works on a copy, so the passed context's own configuration is not changed.
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        return context.createConfigurationContext(config);
    }
}
