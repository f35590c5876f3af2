package com.CyleRia.Elissa;

/**
 * Removes dialog 3, applies the loaded track, shows dialog 2, then passes the item key back to the
 * player.
 */
final class ShowLoadedTrackTask implements Runnable {
    
    final Audio136877 player;
    final AudioItem item;
    final LoadedTrack track;
    
    /*package*/ ShowLoadedTrackTask(final Audio136877 player, final AudioItem item, final LoadedTrack track) {
        this.player = player;
        this.item = item;
        this.track = track;
    }
    
    @Override
    public final void run() {
        player.removeDialog(3);
        Audio136877.applyLoadedTrack(player, item, track);
        Audio136877.fillInfoDialog(player);
        player.infoDialogShown = true;
        player.showDialog(2);
        Audio136877.afterTrackShown(player, item.getKey());
    }
    
}
