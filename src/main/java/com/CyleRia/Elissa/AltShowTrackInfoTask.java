package com.CyleRia.Elissa;

/**
 * Shows the info dialog with only the title and description, leaving artist, album, year and
 * comment empty.
 */
final class AltShowTrackInfoTask implements Runnable {
    
    final Audio136877 player;
    final AudioItem item;
    
    /*package*/ AltShowTrackInfoTask(final Audio136877 player, final AudioItem item) {
        this.player = player;
        this.item = item;
    }
    
    @Override
    public final void run() {
        player.removeDialog(3);
        Audio136877.clearInfoLoader(player);
        // Here the dialog state is cleared before the fields are filled.
        Audio136877.clearInfoDialog(player);
        player.infoTitle = item.getTitle();
        player.infoArtist = "";
        player.infoAlbum = "";
        player.infoYear = "";
        player.infoComment = "";
        player.infoDescription = item.getDescription();
        Audio136877.fillInfoDialog(player);
        player.infoDialogShown = true;
        player.showDialog(2);
    }
    
}
