/*
 * Copies the service's playback position into the seek bar and current-time label. While playing,
 * it posts the activity's progressRunnable again one second later.
 */
package com.CyleRia.Elissa;

final class ProgressUpdater3 implements Runnable {
    final Audio137600 activity;

    ProgressUpdater3(Audio137600 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Without a service nothing is updated and nothing is reposted.
        if (this.activity.audioService == null) {
            return;
        }

        if (this.activity.seekBar != null) {
            int position = this.activity.audioService.getPosition();
            // Position -1 shows "0:00"; the bar is still given -1, which ProgressBar clamps to 0.
            if (position != -1) {
                this.activity.seekBar.setProgress(position);
                this.activity.setTimeCurrent(TimeFormatter.format(position));
            }
            else {
                this.activity.seekBar.setProgress(position);
                this.activity.setTimeCurrent("0:00");
            }

            // Reposting happens only while playing, so a paused or stopped service leaves the bar
            // at its last value until the runnable is posted again.
            if (this.activity.audioService.isPlaying()) {
                this.activity.seekBar.postDelayed(this.activity.progressRunnable, 1000);
            }
        }
    }
}
