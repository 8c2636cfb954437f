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

    public static Context wrap(Context context) {
        int language = PrefsHelper.getInstance(context).getInt("language", -1);
        Locale locale;
        if (language == 0) {
            locale = Locale.SIMPLIFIED_CHINESE;
        } else if (language == 1) {
            locale = Locale.ENGLISH;
        } else {
            return context;
        }
        Locale.setDefault(locale);
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        return context.createConfigurationContext(config);
    }
}
