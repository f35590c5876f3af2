package com.CyleRia.Elissa;

/**
 * One entry of the audio cache: the file its uri is downloaded to, whether that file is complete,
 * the entry's state and the position playback last reached in it.
 */
public class CacheItem {
	String filePath = "";
	boolean cached;
	CacheState state = CacheState.NONE;
	int progress;

	/**
	 * A new entry with no file, for a uri the cache does not hold.
	 */
	public static CacheItem empty() {
		return new CacheItem();
	}

	public boolean isCached() {
		return cached;
	}

	public CacheState getState() {
		return state;
	}
}
