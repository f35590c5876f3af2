package com.CyleRia.Elissa;

/**
 * Fills the info fields from loaded track info, then shows dialog 2 after removing dialog 3.
 */
final class TrackInfoLoadedHandler implements InfoCallback {
    
    final Audio136872 player;
    final AudioItem item;
    
    /*package*/ TrackInfoLoadedHandler(final Audio136872 player, final AudioItem item) {
        this.player = player;
        this.item = item;
    }
    
    @Override
    public final void onTrackInfoLoaded(final TrackInfo trackInfo) {
        player.removeDialog(3);
        Audio136872.clearInfoLoader(player);
        player.infoTitle = item.getTitle();
        // A null result still opens the dialog, with artist, album and year blank.
        if (trackInfo != null) {
            player.infoArtist = trackInfo.getArtist();
            player.infoAlbum = trackInfo.getAlbum();
            player.infoYear = trackInfo.getYear();
        }
        else {
            player.infoArtist = "";
            player.infoAlbum = "";
            player.infoYear = "";
        }
        player.infoComment = "";
        player.infoDescription = item.getDescription();
        Audio136872.fillInfoDialog(player);
        player.infoDialogShown = true;
        // Dialog state is cleared after the fields are filled, before the dialog is shown.
        Audio136872.clearInfoDialog(player);
        player.showDialog(2);
    }
    
}
