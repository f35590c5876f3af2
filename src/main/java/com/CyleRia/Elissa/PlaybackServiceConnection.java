/*
 * On connect, stores the playback service, refreshes the seek bar and starts blinking if paused.
 * It then brings the owner's and the service's playlists into line and syncs the shuffle and
 * repeat indicators. Disconnect only clears serviceConnected.
 */
package com.CyleRia.Elissa;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection implements ServiceConnection {

	final Audio137359 owner;
	PlaybackServiceConnection(Audio137359 audio) {
	
		owner = audio;
		
	}
	
	
		public final void onServiceConnected(ComponentName name, IBinder service) {
		
		owner.audioService = (AudioService) ((ServiceBinder) service).getService();
	
		
		
		owner.serviceConnected = true;
		
		
		
		owner.refreshSeekBar();
				if (owner.audioService.getState() == PlayerState.Paused) {
					owner.progressTimer.startBlinking();
				}

		if (owner.playlist != null && owner.audioService != null) {
		    Playlist shared = owner.audioService.getPlaylist();
		    // An empty or missing service playlist is replaced by the owner's, which is then
		    // applied with options set to false.
		    if (shared != null && shared.size() != 0) {
		        // Adopt the service's playlist and update the adapter
		        if (owner.playlist.isSamePlaylist(shared) && !owner.playlist.isIdentical(shared)) {
		            owner.playlist = shared;
		            owner.audioService.applyPlaylist();
		            owner.audioService.setOptions(false);
		            
		            PlaylistAdapter ad = (PlaylistAdapter) owner.getListAdapter();
		            if (ad != null) ad.setPlaylist(shared);
		        }
		    } else {
		        // Hand current playlist to service if it doesn't have one yet
		        owner.audioService.setPlaylist(owner.playlist);
		        owner.audioService.applyPlaylist();
		        owner.audioService.setOptions(false);
		    }
		    
	    // A pending sync plays track 0 only after the playlists are reconciled. The flag is then
	    // cleared, so this happens once per request.
	    if (owner.pendingPlaylistSync) {
	        owner.playTrack(0);
	        owner.pendingPlaylistSync = false;
	    }
		}

		owner.updateShuffleIndicator(owner.getPlaylistMode());
		owner.updateRepeatIndicator(owner.getRepeatMode());
		
	}

	
	public final void onServiceDisconnected(ComponentName name) {

		// audioService keeps its last reference here; only the flag changes.
		owner.serviceConnected = false;

		}

}
