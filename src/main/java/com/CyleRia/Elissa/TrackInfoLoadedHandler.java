/*
 * Handles the result of a track info lookup for Audio137722. It closes dialog 3, fills the track
 * info fields from the result and the item, then shows dialog 2.
 */
package com.CyleRia.Elissa;

final class TrackInfoLoadedHandler implements InfoCallback {
    
    final Audio137722 player;
    final AudioItem item;
    
    /*package*/ TrackInfoLoadedHandler(final Audio137722 player, final AudioItem item) {
        this.player = player;
        this.item = item;
    }
    
    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        player.removeDialog(3);
        player.infoTask = null;
        player.trackInfoTitle = item.getTitle();
        // A null result blanks artist, album and year, so values from an earlier track never carry
        // over.
        if (trackInfo != null) {
            player.trackInfoArtist = trackInfo.getArtist();
            player.trackInfoAlbum = trackInfo.getAlbum();
            player.trackInfoYear = trackInfo.getYear();
        }
        else {
            player.trackInfoArtist = "";
            player.trackInfoAlbum = "";
            player.trackInfoYear = "";
        }
        player.trackInfoShoutcast = "";
        player.trackInfoDescription = item.getDescription();
        player.trackInfoScrollY = 0;
        player.showingTrackInfo = true;
        // infoItem is cleared only after every field is filled, just before the dialog is shown.
        player.infoItem = null;
        player.showDialog(2);
    }
    
}
