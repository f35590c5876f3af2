/*
 * Turns user drags on a seek bar into playback seeks and a refreshed time label for the
 * Audio137722 screen.
 */
package com.CyleRia.Elissa;

import android.widget.SeekBar;

final class AudioSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    
    final Audio137722 player;
    
    /*package*/ AudioSeekBarListener(final Audio137722 player) {
        this.player = player;
    }
    
    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress set from code, such as by ProgressUpdater, arrives with fromUser false, so it
        // never seeks back.
        if (fromUser && player.audioService != null) {
            // Seeks only when this screen's playlist is the one playing; the time label follows
            // the thumb either way.
            if (player.isPlayingThisPlaylist()) {
                player.audioService.seekTo(progress);
            }
            
            player.setCurrentTimeText(TimeFormatter.format(progress));
        }
    }
    
    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }
    
    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
    
}
