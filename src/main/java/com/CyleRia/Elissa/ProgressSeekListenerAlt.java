/*
 * Forwards user drags of the seek bar to the playback service for an Audio137716 activity and
 * updates its time label. Progress set by code is ignored because fromUser is false.
 */
package com.CyleRia.Elissa;

import android.widget.SeekBar;

final class ProgressSeekListenerAlt implements SeekBar.OnSeekBarChangeListener {
    final Audio137716 activity;

    ProgressSeekListenerAlt(Audio137716 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && this.activity.audioService != null) {
            // A seek reaches the service only while the playlist is playing; otherwise only
            // setCurrentTime changes, so the label and the real position can differ.
            if (this.activity.isPlayingPlaylist()) {
                this.activity.audioService.seekTo(progress);
            }

            this.activity.setCurrentTime(TimeFormatter.format(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
