package com.CyleRia.Elissa;

/**
 * Why a playlist moves to its next track: the user asked (MANUAL) or the current track ended
 * (AUTOMATIC). Only an automatic advance repeats a track under RepeatMode.ONE_TRACK.
 */
enum AdvanceReason {
	MANUAL,
	AUTOMATIC
}
