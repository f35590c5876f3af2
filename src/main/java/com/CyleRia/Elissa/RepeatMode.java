package com.CyleRia.Elissa;

/**
 * Repeat setting of a playlist. Stored by name under the REPEAT_MODE preference.
 */
enum RepeatMode {
	OFF,
	ONE_TRACK,
	ALL_TRACKS
}
