/*
 * Stand-in for the image library's request builder: newBuilderWithSource(uri) starts it, build() makes
 * the request.
 */
package com.facebook.imagepipeline.request;

import android.net.Uri;

public final class ImageRequestBuilder {
	private final Uri uri;

	private ImageRequestBuilder(Uri uri) {
		this.uri = uri;
	}

	public static ImageRequestBuilder newBuilderWithSource(Uri uri) {
		// Accepts a null uri, which Fresco's builder rejects at once.
		return new ImageRequestBuilder(uri);
	}

	public ImageRequest build() {
		return new ImageRequest(uri);
	}
}
