package com.CyleRia.Elissa;

/**
 * Moves the seek bar and time label to the service position. While playing it reposts
 * positionUpdater every 1000 ms. Without a seek bar it refreshes the playback state instead.
 */
final class ProgressUpdateRunnable2 implements Runnable {
    final Audio136696 activity;

    ProgressUpdateRunnable2(final Audio136696 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (this.activity.audioService != null) {
            if (this.activity.seekBar != null) {
                final int position = this.activity.audioService.getPosition();
                // A position of -1 still goes to the seek bar unchanged, but the label shows 0:00.
                if (position != -1) {
                    this.activity.seekBar.setProgress(position);
                    this.activity.setCurrentTime(Audio136696.formatTime(position));
                } else {
                    this.activity.seekBar.setProgress(position);
                    this.activity.setCurrentTime("0:00");
                }

                if (this.activity.audioService.isPlaying()) {
                    this.activity.seekBar.postDelayed(this.activity.positionUpdater, 1000L);
                }
            } else {
                Audio136696.refreshPlaybackState();
            }
        }
    }
}
