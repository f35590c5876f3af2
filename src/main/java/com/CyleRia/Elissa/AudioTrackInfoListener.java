package com.CyleRia.Elissa;

final class AudioTrackInfoListener implements InfoCallback {
	final Audio137355 owner;
	final AudioItem item;
	

	
	AudioTrackInfoListener(Audio137355 audio,AudioItem item) {
		owner = audio;
		this.item = item;
	}

	/**
	 * Swaps dialog 3 for dialog 2. Title and description always come from the item. A null info leaves
	 * artist, album and year as empty strings.
	 */
	public final void onTrackInfo(TrackInfo info) {
     owner.removeDialog(3);
    // Runs before the assignments below, so the values set afterwards are the ones that remain.
    owner.metadataFetchTask = null;
    owner.trackInfoTitle = item.getTitle();
    if (info != null) {
        owner.trackInfoArtist = info.getArtist();
        owner.trackInfoAlbum = info.getAlbum();
        owner.trackInfoYear = info.getYear();
    } else {
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
    }
    owner.trackInfoShoutcast = "";
    owner.trackInfoDescription = item.getDescription();
    owner.trackInfoScrollY = 0;
    owner.showingTrackInfo = true;
    owner.trackInfoItem = null;
    owner.showDialog(2);
	}
	
	

}
