/*
 * Posted once a track has loaded: it replaces one dialog with the track-info dialog after filling
 * in the item's details.
 */
package com.CyleRia.Elissa;

final class TrackLoadRunnable implements Runnable {
	final Audio136692 activity;
	final AudioItem item;
	final LoadedTrack val$track;

	TrackLoadRunnable(Audio136692 audio, AudioItem audioItem, LoadedTrack loadedTrack) {
		this.activity = audio;
		this.item = audioItem;
		this.val$track = loadedTrack;
	}

	@Override
	public final void run() {
		// Dialog 3 is removed first, and the item and track data are filled into the view before
		// dialog 2 is shown. That way dialog 2 opens with current details.
		this.activity.removeDialog(3);
		Audio136692.fillTrackInfo(this.activity, this.item, this.val$track);
		Audio136692.refreshTrackInfoView(this.activity);
		this.activity.showingTrackInfo = true;
		this.activity.showDialog(2);
		// Runs last, after the dialog is up, using the item's title.
		Audio136692.callIsNewHtml(this.activity, this.item.getTitle());
	}
}
