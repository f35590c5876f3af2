package com.CyleRia.Elissa;

/**
 * The kind of a track, named by the words of the AudioNNNNNN_track_types arrays. This is the one
 * place the words are read.
 */
enum TrackSource {
	/** A file under the playlist's folder in the app's assets. */
	ASSET("asset"),
	/** An audio file at an http URL; it can be downloaded into the cache. */
	REMOTE_FILE("remote"),
	/** A live (Shoutcast) stream at an http URL. */
	LIVE_STREAM("stream");

	private final String type;

	TrackSource(String type) {
		this.type = type;
	}

	/**
	 * Returns the kind for a word of a track types array, or null for a word that names none.
	 */
	static TrackSource fromType(String type) {
		for(TrackSource source : values()) {
			if(source.type.equals(type)) {
				return source;
			}
		}
		return null;
	}

	/** The word of the track types array for this kind. */
	String getType() {
		return this.type;
	}

	boolean isLiveStream() {
		return this == LIVE_STREAM;
	}

	boolean isLocal() {
		return this == ASSET;
	}
}
