package com.CyleRia.Elissa;

/**
 * Receives the tags of an asset (MetadataLoadTask) or a remote file (StreamInfoTask) on the UI
 * thread. When the tags can't be read the result is TrackInfo.empty().
 */
public interface InfoCallback {
	void onTrackInfo(TrackInfo info);
}
