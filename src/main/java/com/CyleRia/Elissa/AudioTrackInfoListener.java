package com.CyleRia.Elissa;

final class AudioTrackInfoListener implements InfoCallback {
	final Audio137355 owner;
	final AudioItem item;
	

	
	AudioTrackInfoListener(Audio137355 audio,AudioItem item) {
		owner = audio;
		this.item = item;
	}

	/**
	 * Swaps dialog 3 for dialog 2. Title and URL always come from the item. A null info leaves
	 * artist, album and year as empty strings.
	 */
	public final void onInfo(TrackInfo info) {
     owner.removeDialog(3);
    // Runs before the assignments below, so the values set afterwards are the ones that remain.
    Audio137355.clearTrackInfo(owner);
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
    owner.trackInfoUrl = item.getUrl();
    Audio137355.prepareInfoDialog(owner);
    owner.showingTrackInfo = true;
    Audio137355.resetInfoState(owner);
    owner.showDialog(2);
	}
	
	

}
