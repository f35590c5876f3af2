/*
 * Turns user drags of the seek bar into a seek, only while a playlist plays, and always shows the
 * dragged position as the current time.
 */
package com.CyleRia.Elissa;

import android.widget.SeekBar;

final class SeekBarListener2 implements SeekBar.OnSeekBarChangeListener {

	final Audio137355 owner;

	SeekBarListener2(Audio137355 audio) {
		owner = audio;
	}

	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Progress set from code, or with audioService still null, changes nothing.
		if (fromUser && owner.audioService != null) {
			if (owner.isPlayingPlaylist()) {
				owner.audioService.seekTo(progress);
			}
			owner.setTimeCurrent(TimeFormatter.format(progress));
		}
	}

	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
