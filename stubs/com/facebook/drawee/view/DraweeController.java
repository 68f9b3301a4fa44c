/*
 * Stand-in for the image library's controller: the image that a SimpleDraweeView shows.
 */
package com.facebook.drawee.view;

import android.net.Uri;

/**
 * Fresco's DraweeController is an interface, not this value class.
 */
public final class DraweeController {
	public final Uri uri;
	public final boolean fadeIn;

	public DraweeController(Uri uri, boolean fadeIn) {
		this.uri = uri;
		this.fadeIn = fadeIn;
	}
}
