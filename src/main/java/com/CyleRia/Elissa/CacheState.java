package com.CyleRia.Elissa;

/**
 * The state of one audio cache entry: its download (QUEUED to DOWNLOADED, CANCELLED, ERROR) and
 * its playback as the screens' refresh tasks see it (PLAYING, STREAMING, PAUSED, STOPPED). NONE is
 * the state of a uri the cache holds no entry for.
 */
public enum CacheState {
	NONE,
	READY,
	QUEUED,
	DOWNLOADING,
	DOWNLOADED,
	CANCELLED,
	ERROR,
	PLAYING,
	STREAMING,
	PAUSED,
	STOPPED
}
