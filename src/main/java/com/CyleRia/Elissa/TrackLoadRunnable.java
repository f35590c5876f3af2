package com.CyleRia.Elissa;

final class TrackLoadRunnable implements Runnable {
	final Audio136692 this$0;
	final AudioItem item;
	final LoadedTrack val$track;

	TrackLoadRunnable(Audio136692 audio, AudioItem audioItem, LoadedTrack loadedTrack) {
		this.this$0 = audio;
		this.item = audioItem;
		this.val$track = loadedTrack;
	}

	/**
	 * Closes dialog 3, applies the loaded track, marks the track as loaded, and only then shows
	 * dialog 2.
	 */
	@Override
	public final void run() {
		this.this$0.removeDialog(3);
		Audio136692.fillTrackInfo(this.this$0, this.item, this.val$track);
		Audio136692.refreshTrackInfoView(this.this$0);
		this.this$0.showingTrackInfo = true;
		this.this$0.showDialog(2);
		Audio136692.callIsNewHtml(this.this$0, this.item.getTitle());
	}
}
