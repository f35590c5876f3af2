package com.CyleRia.Elissa;

/**
 * State of the audio player. The names are sent in broadcasts and stored in preferences, so they
 * are spelled exactly as the receivers read them.
 */
enum PlayerState {
	Preparing,
	Playing,
	Paused,
	Stopped
}
