/*
 * Stand-in for the image library's controller builder (shortened name drawee.a.a.d): a(request) sets
 * the image, a(oldController) the controller that it may reuse, c() builds the controller.
 */
package com.facebook.drawee.a.a;

import com.facebook.drawee.view.DraweeController;
import com.facebook.imagepipeline.request.ImageRequest;

public final class d extends com.facebook.drawee.c.b_2 {
	private ImageRequest request;
	private DraweeController oldController;

	public d a(ImageRequest request) {
		this.request = request;
		return this;
	}

	public d a(DraweeController oldController) {
		this.oldController = oldController;
		return this;
	}

	/** The old controller when it shows the same image, else a new one. */
	public DraweeController c() {
		if (oldController != null && oldController.uri.equals(request.uri) && oldController.fadeIn == d_3) {
			return oldController;
		}
		return new DraweeController(request.uri, d_3);
	}
}
