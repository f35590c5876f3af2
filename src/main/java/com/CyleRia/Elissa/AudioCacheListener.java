package com.CyleRia.Elissa;

/**
 * Told by the audio cache each time an entry's state changes.
 */
public interface AudioCacheListener {
	void onStatusChanged(String uri, CacheState status);
}
