/*
 * Receives the result of a track load for one AudioItem. A load goes to the owner's track info
 * update, and the two known failure codes save the reported text in the owner's lastMetadataHtml.
 */
package com.CyleRia.Elissa;

/**
 * Hands a loaded track to Audio137355.updateTrackInfo with the item this listener was created for.
 */
final class AudioTrackLoadListener implements LoadCallback {
	final Audio137355 owner;
	final AudioItem item;
	

	
	AudioTrackLoadListener(Audio137355 audio, AudioItem item) {
		owner = audio;
		this.item = item;	
		
		
	}
	public final void onLoaded(LoadedTrack track) {
		 owner.updateTrackInfo(item,track);
		 }

	public final void onError(String html,int code) {
		final int LOAD_FAILED = (-1);
		final int LOAD_RECEIVED_HTTP_ERROR = (-3);		
		String msg;
		msg = "onError: " + code + " for: " + html;
		// Only codes -1 and -3 store the text. Any other code leaves lastMetadataHtml holding
		// whatever it held before.
		switch (code) {
		case LOAD_FAILED:
			owner.lastMetadataHtml = html;
			break;
		case LOAD_RECEIVED_HTTP_ERROR:
			owner.lastMetadataHtml = html;
			break;
		}
		
	}
	
	
}
