package com.android.arsnova.utils.info;

import android.content.Context;

import java.util.Locale;

public final class LocaleUtil {

    /**
     * The language code of the default locale, e.g. "fr".
     */
    public static String getLocale() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * The language code of the context's configuration, e.g. "en", as search engines take it.
     */
    @SuppressWarnings("deprecation")
    public static String getLocalePrefix(Context context) {
        return context.getResources().getConfiguration().locale.getLanguage();
    }
}
