package com.CyleRia.Elissa;

import android.widget.SeekBar;

final class ProgressChangeListener implements SeekBar.OnSeekBarChangeListener {
	final Audio136692 this$0;

	ProgressChangeListener(Audio136692 audio) {
		this.this$0 = audio;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only user drags act, and only while a service is bound. The time text updates even when
		// the service cannot seek.
		if (fromUser && this.this$0.audioService != null) {
			if (this.this$0.isPlayingPlaylist()) {
				this.this$0.audioService.seekTo(progress);
			}
			this.this$0.setCurrentTimeText(Audio136692.formatTime(progress));
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
	}
}
