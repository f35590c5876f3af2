package com.CyleRia.Elissa;

final class ProgressUpdateRunnable implements Runnable {
	final Audio136692 this$0;

	ProgressUpdateRunnable(Audio136692 audio) {
		this.this$0 = audio;
	}

	@Override
	public final void run() {
		if (this.this$0.audioService != null) {
			if (this.this$0.seekBar != null) {
				int pos = this.this$0.audioService.getPosition();
				// A position of -1 shows 0:00 instead of a formatted time.
				if (pos != -1) {
					this.this$0.seekBar.setProgress(pos);
					this.this$0.setCurrentTimeText(Audio136692.formatTime(pos));
				} else {
					this.this$0.seekBar.setProgress(pos);
					this.this$0.setCurrentTimeText("0:00");
				}
				// Reschedules itself every second only while audio is playing. Once playback
				// stops, the updates end.
				if (this.this$0.audioService.isPlaying()) {
					this.this$0.seekBar.postDelayed(this.this$0.positionUpdater, 1000L);
				}
			} else {
				Audio136692.isPositionTraceOn();
			}
		}
	}
}
