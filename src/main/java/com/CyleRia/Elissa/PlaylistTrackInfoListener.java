package com.CyleRia.Elissa;

final class PlaylistTrackInfoListener implements InfoCallback {
	
	 final Audio137359 owner;
	 final AudioItem item;
	
	PlaylistTrackInfoListener(Audio137359 audio, AudioItem item) {
		owner = audio;
		this.item = item;
		
		}
	/**
	 * Swaps dialog 3 for dialog 2. Title and description come from the item. A null info leaves artist,
	 * album and year empty, and shoutcast is always empty.
	 */
	public final void onTrackInfo(TrackInfo info) {
		  owner.removeDialog(3);
		    // Runs before the fields are filled, so the values set afterwards are the ones that
		    // remain.
		    owner.infoLoadTask = null;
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
		    owner.pendingTrackItem = null;
		    owner.showDialog(2);
		  }
	 }
