/*
 * Turns a picked document's Uri into a file path: a file: Uri gives its own path, and any other
 * Uri is looked up through the content resolver for its data column.
 */
package com.wellaren.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public final class FileUtils {
    private FileUtils() {
    }

    /**
     * The file path of a picked document: the path of a file: Uri, else the data column that its
     * content provider gives, or null when it gives none.
     */
    public static String getPath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // A null cursor needs no guard here, because try-with-resources skips closing a null
        // resource.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }
}
