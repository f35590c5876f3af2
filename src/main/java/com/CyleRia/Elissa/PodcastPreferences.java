package com.CyleRia.Elissa;

import android.content.Context;

final class PodcastPreferences {
	/**
	 * Streaming is the only mode there is to choose.
	 */
	static StreamType getStreamType(Context context) {
		return StreamType.STREAM;
	}
}
