/*
 * Builds an Accept-Language header value from the device's first locale.
 */
package com.wellaren.helper;

import android.content.Context;

import java.util.Locale;

public final class LanguageUtil {
    private LanguageUtil() {
    }

    /**
     * The Accept-Language value of the device locale, such as "fr-CA,fr;q=0.9".
     */
    public static String getAcceptLanguage(Context context) {
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        String tag = locale.toLanguageTag();
        // A bare "en" tag equals its language and stands alone; "fr-CA" adds "fr" at lower weight.
        return tag.equals(locale.getLanguage()) ? tag : tag + "," + locale.getLanguage() + ";q=0.9";
    }
}
