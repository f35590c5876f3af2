/*
 * Reacts to results from the playlist manager service. After a load or an expansion it adopts the
 * manager's current playlist, reapplies the stored repeat and shuffle modes, hands the playlist to
 * the audio service, and rebuilds the list and indicators. When nothing was loaded it asks the
 * activity to expand a playlist, and an expansion error clears the refresh spinner. The playlist
 * itself is passed through the manager's static getCurrentPlaylist, not through the intent.
 */
package com.CyleRia.Elissa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio137716$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio137716 activity;
	
	public Audio137716$PlaylistManagerReceiver(Audio137716 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if ("com.CyleRia.Elissa.Audio137716.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before activity.playlist is replaced. It is true when the service is bound
			// and either has no playlist or still holds the one this screen showed before the
			// reload.
			boolean xmlFormat = activity.audioService != null && (activity.audioService.getPlaylist() == null 
				|| activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			// getRepeatMode and getPlaylistMode read preferences first, so the user's stored
			// choice overrides the modes saved with the loaded playlist.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode mode = activity.getPlaylistMode();
            Playlist actualPlaylist = Audio137716_PlaylistManager.getCurrentPlaylist();

	        // A null current playlist leaves the screen unchanged.
	        if (actualPlaylist != null) {
	        	activity.playlist = actualPlaylist;
           		activity.playlist.setRepeatMode(repeatMode);
        		activity.playlist.setPlaylistMode(mode);
        		activity.syncServicePlaylist(activity.playlist);
    			activity.refreshListAdapter(activity.getListView());
       			activity.updateShuffleIndicator(activity.getPlaylistMode());
        		activity.updateRepeatIndicator(activity.getRepeatMode());
        		
        		// The loaded playlist is saved back through the manager, which also makes it the
        		// manager's current playlist again.
        		activity.savePlaylist();
		            
	            // syncServicePlaylist returns without touching the service when the service holds
	            // a different playlist. This second hand-over happens only when the service had no
	            // playlist or held the one shown before.
	            if (xmlFormat) {
	        		activity.audioService.setPlaylist(activity.playlist);
	        		activity.audioService.applyPlaylist();
	            }
	            
	        	activity.updatePlaybackUi();
	        	
    			// updatePlaybackUi does not touch blinking, so a paused playback of this playlist
    			// restarts the elapsed-time blink here.
    			if (activity.audioService != null &&
    				activity.isPlayingPlaylist() &&
    				activity.audioService.getState() == PlayerState.Paused) {
			    	if (activity.progressTimer != null)
			    		activity.progressTimer.startBlinking();
    			}
	        }
		} else if ("com.CyleRia.Elissa.Audio137716.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// expandPlaylist starts the manager's expand action and shows the refresh spinner.
			activity.expandPlaylist();
		} else if ("com.CyleRia.Elissa.Audio137716.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean xmlFormat = activity.audioService != null && (activity.audioService.getPlaylist() == null
				|| activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode mode = activity.getPlaylistMode();
            Playlist actualPlaylist = Audio137716_PlaylistManager.getCurrentPlaylist();

	        // Same adoption as for a loaded playlist, but no save is requested here because
	        // expandPlaylist already asks the manager to save after expanding.
	        if (actualPlaylist != null) {
	        	activity.playlist = actualPlaylist;
           	 	activity.playlist.setRepeatMode(repeatMode);
        		activity.playlist.setPlaylistMode(mode);
        		activity.syncServicePlaylist(activity.playlist);
    			activity.refreshListAdapter(activity.getListView());
       			activity.updateShuffleIndicator(activity.getPlaylistMode());
        		activity.updateRepeatIndicator(activity.getRepeatMode());
            
	            if (xmlFormat) {
	        		activity.audioService.setPlaylist(activity.playlist);
	        		activity.audioService.applyPlaylist();
	            }
	        }
			// The spinner is hidden whether or not the expansion produced a playlist.
			activity.hideRefreshProgress();
		} else if ("com.CyleRia.Elissa.Audio137716.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		}
		else if ("com.CyleRia.Elissa.Audio137716.PlaylistManager.broadcast.ERROR".equals(action)) {
            String errStatusStr = intent.getStringExtra("com.CyleRia.Elissa.PlaylistManager.extra.STATUS");
			
            if (errStatusStr != null) {
		    	// valueOf throws for a name that is not a PlaylistStatus constant. Only
		    	// ERROR_EXPANDING has a visible effect: it clears the spinner shown by
		    	// expandPlaylist.
		    	PlaylistStatus status = PlaylistStatus.valueOf(errStatusStr);
		    			
			    switch (status) {
		    	case ERROR_EXPANDING:
					activity.hideRefreshProgress();
		    		break;
		    	default:
		    		break;
			    }
            }
		}
	}
}
