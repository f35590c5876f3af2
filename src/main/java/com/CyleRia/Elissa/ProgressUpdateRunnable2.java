package com.CyleRia.Elissa;

/**
 * Moves the seek bar and time label to the service position. While playing it reposts
 * timeUpdater every 1000 ms. Without a seek bar it does nothing.
 */
final class ProgressUpdateRunnable2 implements Runnable {
    final Audio137231 activity;

    ProgressUpdateRunnable2(final Audio137231 activity) {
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
                    this.activity.setCurrentTime(TimeFormatter.format(position));
                } else {
                    this.activity.seekBar.setProgress(position);
                    this.activity.setCurrentTime("0:00");
                }

                if (this.activity.audioService.isPlaying()) {
                    this.activity.seekBar.postDelayed(this.activity.timeUpdater, 1000L);
                }
            }
        }
    }
}
