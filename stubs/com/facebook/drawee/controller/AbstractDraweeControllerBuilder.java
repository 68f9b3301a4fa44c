/*
 * Stand-in for the image library's controller builder base.
 */
package com.facebook.drawee.controller;

public abstract class AbstractDraweeControllerBuilder {
	/** Whether the image fades in once shown. */
	public boolean d_3 = true;
}
