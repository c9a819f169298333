/*
 * Builds an Accept-Language header value from the app's current locale.
 */
package com.wellaren.helper;

import android.content.Context;

import java.util.Locale;

public final class LanguageHelper {

    /** The app's language as an Accept-Language value, such as "en-US,en;q=0.8". */
    public static String getAcceptLanguage(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        String tag = locale.toString().replace('_', '-');
        // A bare language such as "en" is returned alone; "en_US" becomes "en-US,en;q=0.8", which
        // adds the plain language as a fallback.
        if (tag.equals(locale.getLanguage())) {
            return tag;
        }
        return tag + "," + locale.getLanguage() + ";q=0.8";
    }
}
