package com.CyleRia.Elissa;

final class ShowPlaylistTrackTask implements Runnable {
	final Audio137359 owner;
	final AudioItem item;
	final LoadedTrack track;
	
	ShowPlaylistTrackTask(Audio137359 audio, AudioItem item, LoadedTrack track) {
		owner = audio;
		this.item = item;
		this.track = track;
	}
	
	/**
	 * Swaps dialog 3 for dialog 2, filled from the item and the loaded track.
	 */
	public final void run() {
        owner.removeDialog(3);
        owner.setTrackInfo(item, track);
        owner.trackInfoScrollY = 0;
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }
}
