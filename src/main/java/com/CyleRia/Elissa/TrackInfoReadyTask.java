package com.CyleRia.Elissa;

final class TrackInfoReadyTask implements Runnable {
	final Audio137355 owner;
	final AudioItem item;
	final LoadedTrack track;

	TrackInfoReadyTask(Audio137355 audio, AudioItem item, LoadedTrack track) {
		owner = audio;
		this.item = item;
		this.track = track;
	}

	/**
	 * Swaps dialog 3 for dialog 2, filled from the item and the loaded stream track.
	 */
	public final void run() {
		owner.removeDialog(3);
		owner.applyTrackInfo(item, track);
		owner.trackInfoScrollY = 0;
		owner.showingTrackInfo = true;
		owner.showDialog(2);
	}
}
