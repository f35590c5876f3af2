/*
 * Copies the audio service's playback position into the seek bar and current-time label. While
 * playback continues, it posts the screen's trackTitleUpdater to run again one second later.
 */
package com.CyleRia.Elissa;

final class AltProgressUpdater implements Runnable {
    
    final Audio136882 player;
    
    /*package*/ AltProgressUpdater(final Audio136882 player) {
        this.player = player;
    }
    
    @Override
    public final void run() {
        if (player.audioService != null) {
            if (player.seekBar != null) {
                int progress = player.audioService.getPosition();
                // A position of -1 counts as unknown: the bar still receives -1, but the label
                // shows "0:00" instead of a formatted time.
                if (progress != -1) {
                    player.seekBar.setProgress(progress);
                    player.setCurrentTime(TimeFormatter.format(progress));
                }
                else {
                    player.seekBar.setProgress(progress);
                    player.setCurrentTime("0:00");
                }
                
                // Posting only while playing ends the refresh loop on pause or stop; it must be
                // posted again from elsewhere to restart.
                if (player.audioService.isPlaying()) {
                    // update again in one second while playing
                    player.seekBar.postDelayed(player.trackTitleUpdater, 1000);
                }
            }
        }
    }
    
}
