package com.CyleRia.Elissa;

/**
 * How a playlist was asked to be loaded.
 */
enum PlaylistLoadMode {
	AUTOMATIC
}
