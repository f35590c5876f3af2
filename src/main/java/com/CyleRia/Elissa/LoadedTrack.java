package com.CyleRia.Elissa;

/**
 * The status of a SHOUTcast live stream, as its /7.html page gives it: current listeners, stream
 * status, peak listeners, max listeners, unique listeners, bitrate and song title.
 */
public final class LoadedTrack {
	private static final LoadedTrack EMPTY = new LoadedTrack(0, 0, 0, 0, 0, 0, "");
	private final int currentListeners;
	private final int status;
	private final int peakListeners;
	private final int maxListeners;
	private final int uniqueListeners;
	private final int bitrate;
	private final String songTitle;

	LoadedTrack(int currentListeners, int status, int peakListeners, int maxListeners, int uniqueListeners, int bitrate, String songTitle) {
		this.currentListeners = currentListeners;
		this.status = status;
		this.peakListeners = peakListeners;
		this.maxListeners = maxListeners;
		this.uniqueListeners = uniqueListeners;
		this.bitrate = bitrate;
		this.songTitle = songTitle;
	}

	/**
	 * The shared "nothing loaded" value; callers compare it by identity.
	 */
	public static LoadedTrack empty() {
		return EMPTY;
	}

	public int getCurrentListeners() {
		return currentListeners;
	}

	/**
	 * Non-zero when the server has a source (online).
	 */
	public int getStatus() {
		return status;
	}

	public int getPeakListeners() {
		return peakListeners;
	}

	public int getMaxListeners() {
		return maxListeners;
	}

	public int getUniqueListeners() {
		return uniqueListeners;
	}

	public int getBitrate() {
		return bitrate;
	}

	/**
	 * Never null; "" when the server names no song.
	 */
	public String getSongTitle() {
		return songTitle;
	}
}
