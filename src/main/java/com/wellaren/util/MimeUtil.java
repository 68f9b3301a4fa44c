/*
 * Looks up a MIME type from a URL's file extension through the platform's MimeTypeMap.
 */
package com.wellaren.util;

import android.webkit.MimeTypeMap;

public final class MimeUtil {
    private MimeUtil() {
    }

    /**
     * The MIME type of the URL's file extension, or null when it has none or it is unknown.
     */
    public static String getMimeType(String url) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        // Lowercasing makes "PDF" and "pdf" give the same answer.
        return extension.isEmpty() ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
    }
}
