/*
 * Sets the seek bar and the elapsed-time label from the service's playback position. It posts
 * seekBarUpdater again after 1000 ms while playing.
 */
package com.CyleRia.Elissa;

final class PlaybackProgressTask implements Runnable {
	final Audio137355 owner;

	PlaybackProgressTask(Audio137355 audio) {
		owner = audio;
	}
	// each tick, update from player position
	public final void run() {

	    if (owner.audioService != null) {
	        if (owner.seekBar != null) {
	            final int t = owner.audioService.getPosition();
	            // A position of -1 still goes to the seek bar, but the label shows 0:00 instead.
	            if (t != -1) {
	                owner.seekBar.setProgress(t);
	                owner.setTimeCurrent(TimeFormatter.format(t));

	            } else {
	                owner.seekBar.setProgress(t);
	                owner.setTimeCurrent("0:00");
	            }
	            // When not playing, nothing is posted, so the ticks stop until the updater is
	            // posted again.
	            if (owner.audioService.isPlaying()) {

	                owner.seekBar.postDelayed(owner.seekBarUpdater, 1000);
	            }
	        }
	    }
	}
}
