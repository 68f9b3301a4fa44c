/*
 * Stand-in for the image library's Uri helper (shortened name common.util.e): a(resId) gives the Uri
 * of a resource, res:///ID.
 */
package com.facebook.common.util;

import android.net.Uri;

public final class e {
	private e() {
	}

	public static Uri a(int resId) {
		return new Uri.Builder().scheme("res").path(String.valueOf(resId)).build();
	}
}
