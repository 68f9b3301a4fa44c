/*
 * Stand-in for the image library's entry point: newDraweeControllerBuilder() gives a new controller
 * builder.
 */
package com.facebook.drawee.backends.pipeline;

public final class Fresco {
	private Fresco() {
	}

	public static PipelineDraweeControllerBuilder newDraweeControllerBuilder() {
		// Works without a prior Fresco.initialize call, which real Fresco requires before building
		// controllers.
		return new PipelineDraweeControllerBuilder();
	}
}
