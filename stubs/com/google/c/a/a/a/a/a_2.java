/*
 * Stand-in for the error-reporting helper (shortened name a_2): a(throwable) prints its stack trace.
 */
package com.google.c.a.a.a.a;

public final class a_2 {
	private a_2() {
	}

	public static void a(Throwable throwable) {
		throwable.printStackTrace();
	}
}
