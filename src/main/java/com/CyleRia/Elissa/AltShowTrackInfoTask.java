package com.CyleRia.Elissa;

/**
 * Shows the info dialog with only the title and description, leaving artist, album, year and
 * Shoutcast empty.
 */
final class AltShowTrackInfoTask implements Runnable {
    
    final Audio136882 player;
    final AudioItem item;
    
    /*package*/ AltShowTrackInfoTask(final Audio136882 player, final AudioItem item) {
        this.player = player;
        this.item = item;
    }
    
    @Override
    public final void run() {
        player.removeDialog(3);
        player.infoTask = null;
        // Here the dialog state is cleared before the fields are filled.
        player.trackInfoItem = null;
        player.trackInfoTitle = item.getTitle();
        player.trackInfoArtist = "";
        player.trackInfoAlbum = "";
        player.trackInfoYear = "";
        player.trackInfoShoutcast = "";
        player.trackInfoDescription = item.getDescription();
        player.trackInfoScrollY = 0;
        player.showingTrackInfo = true;
        player.showDialog(2);
    }
    
}
