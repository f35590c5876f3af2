package com.CyleRia.Elissa;

 final class ShowAudioTrackTask implements Runnable {
	final Audio137355 owner;
    final AudioItem item;
	ShowAudioTrackTask(Audio137355 audio,AudioItem item) {
		owner = audio;
		this.item = item;
	}
	
	/**
	 * Opens dialog 2 with only the item's title and URL, and artist, album, year and shoutcast
	 * left empty. Unlike the info listener, resetInfoState runs before the fields are set.
	 */
	public final void run() {
    owner.removeDialog(3);
    Audio137355.clearTrackInfo(owner);
    Audio137355.resetInfoState(owner);
    owner.trackInfoTitle = item.getTitle();
    owner.trackInfoArtist = "";
    owner.trackInfoAlbum = "";
    owner.trackInfoYear = "";
    owner.trackInfoShoutcast = "";
    owner.trackInfoUrl = item.getUrl();
    Audio137355.prepareInfoDialog(owner);
    owner.showingTrackInfo = true;
    owner.showDialog(2);
}
}
