/*
 * Chooses a readable text colour for a background.
 */
package com.wellaren.helper;

import android.graphics.Color;

public final class ColorUtils {
	private ColorUtils() {
	}

	/**
	 * The colour that reads on the given background: white on a dark colour, black on a light one.
	 */
	public static int getContrastColor(int color) {
		// Luminance runs from 0 to 1 and ignores alpha: red gives 0.299, so white; yellow gives
		// 0.886, so black.
		double luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
		return luminance > 0.5 ? Color.BLACK : Color.WHITE;
	}
}
