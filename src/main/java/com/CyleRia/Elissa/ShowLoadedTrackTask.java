/*
 * Presents an already loaded track's details on the Audio136882 screen, with applyTrackInfo
 * filling the info fields from item and track.
 */
package com.CyleRia.Elissa;

/**
 * Removes dialog 3, applies the loaded track and shows dialog 2.
 */
final class ShowLoadedTrackTask implements Runnable {
    
    final Audio136882 player;
    final AudioItem item;
    final LoadedTrack track;
    
    /*package*/ ShowLoadedTrackTask(final Audio136882 player, final AudioItem item, final LoadedTrack track) {
        this.player = player;
        this.item = item;
        this.track = track;
    }
    
    @Override
    public final void run() {
        player.removeDialog(3);
        player.applyTrackInfo(item, track);
        // trackInfoScrollY is zeroed before dialog 2 opens, so an offset saved for an earlier
        // track is dropped.
        player.trackInfoScrollY = 0;
        player.showingTrackInfo = true;
        player.showDialog(2);
    }
    
}
