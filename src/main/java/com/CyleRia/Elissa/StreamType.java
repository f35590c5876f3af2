package com.CyleRia.Elissa;

/**
 * Streaming mode chosen in the preferences.
 */
enum StreamType {
	STREAM
}
