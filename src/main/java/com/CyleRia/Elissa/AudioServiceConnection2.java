package com.CyleRia.Elissa;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Stores the bound audio service on the player and reconciles the player's playlist with the one
 * the service holds.
 */
final class AudioServiceConnection2 implements ServiceConnection {
    
    final Audio137722 player;
    
    /*package*/ AudioServiceConnection2(final Audio137722 player) {
        this.player = player;
    }
    
    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        final ServiceBinder binder = (ServiceBinder)service;
        player.audioService = (AudioService)binder.getService();
        player.serviceBound = true;
        
        player.refreshPlaybackControls();
        
        // A paused service gets the time blinking right after binding.
        if (player.audioService.getState() == PlayerState.Paused) {
            player.startTimeBlink();
        }
        
        if (player.playlist != null && player.audioService != null) {
            final Playlist playlist = player.audioService.getPlaylist();
            if (playlist == null || playlist.size() == 0) {  // if the service has no valid playlist, offer the one we have
                player.audioService.setPlaylist(player.playlist);
                player.audioService.applyPlaylist();
                player.audioService.setOptions(false);
            }
            else {
                // If the playlists differ, the service keeps its own playlist and nothing is pushed
                // to it.
                if (player.playlist.isSamePlaylist(playlist)) {
                    // keep the service's playlist object and hand it to the adapter
                    player.playlist = playlist;
                    player.audioService.applyPlaylist();
                    player.audioService.setOptions(false);
                    final PlaylistAdapter adapter2 = (PlaylistAdapter)player.getListAdapter();
                    if (adapter2 != null) adapter2.setPlaylist(playlist);
                }
            }
            
            // Checked after the playlist handoff so that a start requested before binding finished
            // is still carried out.
            if (player.pendingInitialSeek) {  // pending start request
                player.playTrackAt(0);
                player.pendingInitialSeek = false;
            }
        }
        
        // Reached in every case, even when the player has no playlist.
        player.updateModeIndicators();
    }
    
    @Override
    public final void onServiceDisconnected(ComponentName name) {
        player.serviceBound = false;  // may be called if the service crashes or exits
    }
    
}
