package com.CyleRia.Elissa;

/**
 * The state of AudioService. Receivers read it back with valueOf from the STATE extra, so the
 * constants keep these exact spellings.
 */
public enum PlayerState {
	Stopped,
	Preparing,
	Playing,
	Paused
}
