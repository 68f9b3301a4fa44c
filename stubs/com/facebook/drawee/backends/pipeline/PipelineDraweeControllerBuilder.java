/*
 * Stand-in for the image library's controller builder: setImageRequest(request) sets the image,
 * setOldController(oldController) the controller that it may reuse, build() builds the controller.
 */
package com.facebook.drawee.backends.pipeline;

import com.facebook.drawee.controller.AbstractDraweeControllerBuilder;
import com.facebook.drawee.view.DraweeController;
import com.facebook.imagepipeline.request.ImageRequest;

public final class PipelineDraweeControllerBuilder extends AbstractDraweeControllerBuilder {
	private ImageRequest request;
	private DraweeController oldController;

	public PipelineDraweeControllerBuilder setImageRequest(ImageRequest request) {
		this.request = request;
		return this;
	}

	public PipelineDraweeControllerBuilder setOldController(DraweeController oldController) {
		this.oldController = oldController;
		return this;
	}

	/** The old controller when it shows the same image, else a new one. */
	public DraweeController build() {
		// Fresco reinitializes and returns the old controller for any new request, but this stub
		// reuses it only for the same Uri and d_3.
		if (oldController != null && oldController.uri.equals(request.uri) && oldController.fadeIn == d_3) {
			return oldController;
		}
		return new DraweeController(request.uri, d_3);
	}
}
