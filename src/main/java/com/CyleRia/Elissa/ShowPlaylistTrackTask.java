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
	 * Shows dialog 2 from the already loaded track first, then requests fuller info using the
	 * item's key.
	 */
	public final void run() {
        owner.removeDialog(3);
        Audio137359.fillTrackInfo(owner, item, track);
        Audio137359.prepareInfoDialog(owner);
        owner.showingTrackInfo = true;
        owner.showDialog(2);

        Audio137359.requestTrackInfo(owner, item.getKey());
    }
}
