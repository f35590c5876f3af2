package com.CyleRia.Elissa;

/**
 * Play order of a playlist. Stored by name under the PLAYLIST_MODE preference.
 */
enum PlaylistMode {
	SEQUENTIAL,
	SHUFFLE
}
