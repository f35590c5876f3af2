package com.CyleRia.Elissa;

import android.graphics.Color;

final class ColorParser {
	/**
	 * Parses "#rrggbb" or "#aarrggbb"; throws IllegalArgumentException for anything else.
	 */
	static int parse(String color) {
		return Color.parseColor(color);
	}
}
