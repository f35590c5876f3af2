/*
 * Updates the seek bar and time label from the service's playback position, then reschedules the
 * activity's position updater every second while playback continues.
 */
package com.CyleRia.Elissa;

final class ProgressUpdateRunnable implements Runnable {
	final Audio136692 activity;

	ProgressUpdateRunnable(Audio136692 audio) {
		this.activity = audio;
	}

	@Override
	public final void run() {
		if (this.activity.audioService != null) {
			if (this.activity.seekBar != null) {
				int pos = this.activity.audioService.getPosition();
				// A position of -1 still reaches the bar, but the label shows "0:00" instead of a
				// formatted time.
				if (pos != -1) {
					this.activity.seekBar.setProgress(pos);
					this.activity.setCurrentTimeText(Audio136692.formatTime(pos));
				} else {
					this.activity.seekBar.setProgress(pos);
					this.activity.setCurrentTimeText("0:00");
				}
				if (this.activity.audioService.isPlaying()) {
					// The repost happens only while playing, so updates stop on their own when
					// playback stops or pauses.
					this.activity.seekBar.postDelayed(this.activity.positionUpdater, 1000L);
				}
			} else {
				Audio136692.isPositionTraceOn();
			}
		}
	}
}
