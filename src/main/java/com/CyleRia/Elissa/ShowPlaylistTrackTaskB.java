package com.CyleRia.Elissa;

 final class ShowPlaylistTrackTaskB implements Runnable {

	 final Audio137359 owner;
     final AudioItem item;
    
    
     ShowPlaylistTrackTaskB(Audio137359 audio,AudioItem item) {
		owner = audio;
		this.item = item;
		
	}
    
    /**
     * Fallback view that opens dialog 2 with only the item's title and description. The pending
     * item is cleared before the fields are set, unlike in the info listener.
     */
    public final void run() {
        owner.removeDialog(3);
        owner.infoLoadTask = null;
        owner.pendingTrackItem = null;
        owner.trackInfoTitle = item.getTitle();
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.getDescription();
        owner.trackInfoScrollY = 0;
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }
}
