package com.CyleRia.Elissa;

final class PlaylistTrackInfoListener implements InfoCallback {
	
	 final Audio137359 owner;
	 final AudioItem item;
	
	PlaylistTrackInfoListener(Audio137359 audio, AudioItem item) {
		owner = audio;
		this.item = item;
		
		}
	/**
	 * Swaps dialog 3 for dialog 2. Title and URL come from the item. A null info leaves artist,
	 * album and year empty, and shoutcast is always empty.
	 */
	public final void onInfo(TrackInfo info) {
		  owner.removeDialog(3);
		    // Runs before the fields are filled, so the values set afterwards are the ones that
		    // remain.
		    Audio137359.clearTrackInfo(owner);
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
		    Audio137359.prepareInfoDialog(owner);
		    owner.showingTrackInfo = true;
		    Audio137359.resetInfoState(owner);
		    owner.showDialog(2);
		  }
	 }
