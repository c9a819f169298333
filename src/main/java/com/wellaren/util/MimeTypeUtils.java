/*
 * Maps a URL's file extension, lowercased in the root locale, to a MIME type through the platform
 * MimeTypeMap; a missing or empty extension returns null before the lookup.
 */
package com.wellaren.util;

import android.webkit.MimeTypeMap;

import java.util.Locale;

public final class MimeTypeUtils {

    /** The MIME type for the URL's file extension, or null when it has none or it is unknown. */
    public static String getMimeType(String url) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension == null || extension.isEmpty()) {
            return null;
        }
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.ROOT));
    }
}
