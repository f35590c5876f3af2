package com.CyleRia.Elissa;

/**
 * Shows the info dialog with only the title and description, leaving artist, album, year and
 * comment empty.
 */
final class ShowTrackInfoTask implements Runnable {
    
    final Audio136872 player;
    final AudioItem item;
    
    /*package*/ ShowTrackInfoTask(final Audio136872 player, final AudioItem item) {
        this.player = player;
        this.item = item;
    }
    
    @Override
    public final void run() {
        player.removeDialog(3);
        Audio136872.clearInfoLoader(player);
        // Here the dialog state is cleared before the fields are filled.
        Audio136872.clearInfoDialog(player);
        player.infoTitle = item.getTitle();
        player.infoArtist = "";
        player.infoAlbum = "";
        player.infoYear = "";
        player.infoComment = "";
        player.infoDescription = item.getDescription();
        Audio136872.fillInfoDialog(player);
        player.infoDialogShown = true;
        player.showDialog(2);
    }
    
}
