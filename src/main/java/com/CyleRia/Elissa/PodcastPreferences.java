package com.CyleRia.Elissa;

import android.content.Context;

/**
 * The streaming preference the screens read when they start. Nothing in the app sets another
 * value, so it is always STREAM.
 */
final class PodcastPreferences {
	static StreamType getStreamType(Context context) {
		return StreamType.STREAM;
	}
}
