package com.CyleRia.Elissa;

/**
 * Stand-in for the outside analytics SDK: analytics is off, so nothing is recorded or sent.
 */
final class AnalyticsUtils {
	static void trackAboutDialog() {
	}
}
