/*
 * Lets the user drag the seek bar to move playback and updates the time label to match.
 */
package com.CyleRia.Elissa;

import android.widget.SeekBar;

final class ProgressChangeListener implements SeekBar.OnSeekBarChangeListener {
	final Audio136692 activity;

	ProgressChangeListener(Audio136692 audio) {
		this.activity = audio;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only drags by the user count, and only while the service is bound. Progress set in code
		// is ignored here, so the periodic updater never triggers a seek.
		if (fromUser && this.activity.audioService != null) {
			if (this.activity.isPlayingPlaylist()) {
				this.activity.audioService.seekTo(progress);
			}
			// The label follows the drag even when nothing is playing, though a seek happens only
			// while a playlist is playing.
			this.activity.setCurrentTimeText(Audio136692.formatTime(progress));
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
	}
}
