/*
 * Turns user drags on the seek bar into seeks on the Audio137231 audio service and keeps the time
 * label in step with the thumb.
 */
package com.CyleRia.Elissa;

import android.widget.SeekBar;

final class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
    final Audio137231 activity;

    SeekBarChangeListener(final Audio137231 activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
        // Changes made from code have fromUser false and are ignored, so programmatic progress
        // updates never seek the service.
        if ((fromUser) && (this.activity.audioService != null)) {
            // Seeks only when this activity's playlist is the one playing; the label still follows
            // the drag either way.
            if (this.activity.isPlayingPlaylist()) {
                this.activity.audioService.seekTo(progress);
            }

            this.activity.setCurrentTime(TimeFormatter.format(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(final SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(final SeekBar seekBar) {
    }
}
