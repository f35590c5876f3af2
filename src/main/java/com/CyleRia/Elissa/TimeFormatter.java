package com.CyleRia.Elissa;

final class TimeFormatter {
	/**
	 * Formats a position in milliseconds as m:ss, for example 83000 gives "1:23".
	 */
	static String format(int millis) {
		int seconds = millis / 1000;
		return (seconds / 60) + ":" + (seconds % 60 < 10 ? "0" : "") + (seconds % 60);
	}
}
