/*
 * Receives the result of a track load for one audio item and passes it on to the activity, keeping
 * the HTML of certain errors.
 */
package com.CyleRia.Elissa;

final class PlaybackCallback implements LoadCallback {
	final Audio136692 activity;
	final AudioItem item;

	PlaybackCallback(Audio136692 audio, AudioItem audioItem) {
		this.activity = audio;
		this.item = audioItem;
	}

	@Override
	public final void onLoaded(LoadedTrack loadedTrack) {
		// The item fixed at construction is passed along with the loaded track.
		Audio136692.callPostTrackInfo(this.activity, this.item, loadedTrack);
	}

	@Override
	public final void onError(String html, int errorCode) {
		String message = "onError: " + errorCode + " for: " + html;
		// Only codes -3 and -1 save the HTML to the activity's lastHtml. Every other error code is
		// ignored.
		switch (errorCode) {
			case -3: 
			case -1: {
				this.activity.lastHtml = html;
				break;
			}
		}
	}
}
