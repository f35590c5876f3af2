/*
 * Receives the load result for one playlist item. Failures with codes -1 or -3 save the reported
 * URL in the owner's lastBadHtml.
 */
package com.CyleRia.Elissa;

 final class PlaylistTrackLoadListener implements LoadCallback {

	final Audio137359 owner;
    final AudioItem item;
	PlaylistTrackLoadListener(Audio137359 audio, AudioItem item) {
		 owner = audio;
	        this.item = item;
	}
	 /**
	  * Passes the loaded track to the activity's loadTrackInfo with this listener's item.
	  */
	 public final void onLoaded(LoadedTrack track) {
	        owner.loadTrackInfo(item,track);
	    }

	    public final void onError(String url, int reasonCode) {
	        final int LOAD_FAILED = -1;
	        final int LOAD_RECEIVED_HTTP_ERROR = -3;
	        String msg = "onError: " + reasonCode + " for: " + url;
	        // Any code other than -1 or -3 is ignored, and lastBadHtml keeps its previous value.
	        switch (reasonCode) {
	        case LOAD_FAILED:
	            owner.lastBadHtml = url;
	            break;
	        case LOAD_RECEIVED_HTTP_ERROR:
	            owner.lastBadHtml = url;
	            break;
	        }
	    }
	}
