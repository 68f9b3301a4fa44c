/*
 * Stand-in for the image library's Uri helper: getUriForResourceId(resId) gives the Uri of a
 * resource, res:///ID.
 */
package com.facebook.common.util;

import android.net.Uri;

public final class UriUtil {
	private UriUtil() {
	}

	public static Uri getUriForResourceId(int resId) {
		return new Uri.Builder().scheme("res").path(String.valueOf(resId)).build();
	}
}
