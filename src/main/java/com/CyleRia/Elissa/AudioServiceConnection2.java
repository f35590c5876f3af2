package com.CyleRia.Elissa;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Stores the bound audio service on the player and reconciles the player's playlist with the one
 * the service holds.
 */
final class AudioServiceConnection2 implements ServiceConnection {
    
    final Audio136872 player;
    
    /*package*/ AudioServiceConnection2(final Audio136872 player) {
        this.player = player;
    }
    
    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        final ServiceBinder binder = (ServiceBinder)service;
        player.audioService = (AudioService)binder.getService();
        player.audioServiceBound = true;
        
        player.updatePlayControls();
        Audio136872.refreshPlayerState();
        
        // A paused service gets the play pane shown right after binding.
        if (player.audioService.getState() == PlayerState.Paused) {
            player.showPlayPane();
        }
        
        if (player.playlist != null && player.audioService != null) {
            final Playlist playlist = player.audioService.getPlaylist();
            if (playlist == null || playlist.size() == 0) {  // if the service has no valid playlist, offer the one we have
                player.audioService.setPlaylist(player.playlist);
                player.audioService.preparePlaylist();
                player.audioService.setPlaybackSettings(Audio136872.loadPlaybackSettings());
            }
            else {
                // If the tracks differ, the service keeps its own playlist and nothing is pushed
                // to it.
                if (player.playlist.hasSameTracks(playlist)) {
                    // keep the service's playlist object and hand it to the adapter
                    player.playlist = playlist;
                    player.audioService.preparePlaylist();
                    player.audioService.setPlaybackSettings(Audio136872.loadPlaybackSettings());
                    Audio136872.loadPlaybackSettings();
                    final PlaylistAdapter adapter2 = (PlaylistAdapter)player.getListAdapter();
                    if (adapter2 != null) adapter2.setPlaylist(playlist);
                }
            }
            Audio136872.loadPlaybackSettings();
            
            // Checked after the playlist handoff so that a stop requested before binding finished
            // is still carried out.
            if (player.stopRequested) {  // pending stop request
                player.stopPlayback();
                player.stopAudioService();
            }
        }
        
        // Reached in every case, even when the player has no playlist.
        player.afterAudioServiceConnected();
    }
    
    @Override
    public final void onServiceDisconnected(ComponentName name) {
        player.audioServiceBound = false;  // may be called if the service crashes or exits
    }
    
}
