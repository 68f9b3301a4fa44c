/*
 * Stand-in for the image library's controller builder base (shortened name drawee.c.b_2).
 */
package com.facebook.drawee.c;

public abstract class b_2 {
	/** Whether the image fades in once shown. */
	public boolean d_3 = true;
}
