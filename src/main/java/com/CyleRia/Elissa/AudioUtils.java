package com.CyleRia.Elissa;

import android.os.Environment;

/**
 * Flags the audio cache and the screens' cache refresh tasks read.
 */
final class AudioUtils {
	private AudioUtils() {
	}

	/**
	 * Whether external storage, which holds the cache folder, is mounted for writing.
	 */
	static boolean isStorageAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Whether a refresh starts again a download left QUEUED.
	 */
	static boolean isPreloadEnabled() {
		return true;
	}
}
