package com.CyleRia.Elissa;

/**
 * The audio cache as its users see it: one entry per uri with the file it was downloaded to, its
 * cached flag, its state and the position playback last reached in it.
 */
public interface TrackInfoLoader {
	CacheItem getItem(String uri);

	String getCacheDirectory();

	boolean hasItem(String uri);

	boolean isCached(String uri);

	CacheState getStatus(String uri);

	String getFilePath(String uri);

	String getAlternatePath(String uri);

	String createFileName(String uri);

	void setListener(AudioCacheListener listener);

	void setProgress(String uri, int progress);

	void setStatusWithProgress(String uri, int progress, CacheState status);

	void setStatus(String uri, CacheState status);

	void setFilePath(String uri, String filePath);

	void setCached(String uri, boolean cached);
}
