/*
 * Sends a caught exception with its stack trace to the Android error log.
 */
package com.wellaren.helper;

import android.util.Log;

/**
 * Logs exceptions that the app catches and goes on from.
 */
public final class ExceptionLogger {
	private ExceptionLogger() {
	}

	public static void log(Exception ex) {
		Log.e("WellaRen", String.valueOf(ex.getMessage()), ex);
	}
}
