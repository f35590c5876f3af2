/*
 * Turns user drags of the seek bar into seeks in the playback service and updates the time label.
 * Changes made by code, such as a setProgress call, arrive with fromUser false and are ignored.
 */
package com.CyleRia.Elissa;

import android.widget.SeekBar;

final class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {
    final Audio137600 activity;

    ProgressSeekListener(Audio137600 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && this.activity.audioService != null) {
            // The service seeks only while the activity's playlist is playing; otherwise only the
            // label follows the thumb, so the shown time can differ from the playback position.
            if (this.activity.isPlayingPlaylist()) {
                this.activity.audioService.seekTo(progress);
            }

            this.activity.setTimeCurrent(TimeFormatter.format(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
