package com.CyleRia.Elissa;

 final class ShowAudioTrackTask implements Runnable {
	final Audio137355 owner;
    final AudioItem item;
	ShowAudioTrackTask(Audio137355 audio,AudioItem item) {
		owner = audio;
		this.item = item;
	}
	
	/**
	 * Opens dialog 2 with only the item's title and description, and artist, album, year and shoutcast
	 * left empty. Unlike the info listener, the pending item is cleared before the fields are set.
	 */
	public final void run() {
    owner.removeDialog(3);
    owner.metadataFetchTask = null;
    owner.trackInfoItem = null;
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
