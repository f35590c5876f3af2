package com.CyleRia.Elissa;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Stores the bound AudioService and reconciles the activity's playlist with the service's.
 */
final class AudioServiceConnection implements ServiceConnection {
    final Audio136696 activity;

    AudioServiceConnection(final Audio136696 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(final ComponentName className, final IBinder binder) {
        // The cast requires the binder to be a ServiceBinder whose service is an AudioService.
        this.activity.audioService = (AudioService) ((ServiceBinder) binder).getService();
        this.activity.serviceConnected = true;

        // Update position in seek bar
        this.activity.updateSeekBar();

        // Set up controls for current service status
        Audio136696.refreshPlaybackState();

        // If the service is paused, restore the status
        if (this.activity.audioService.getState() == PlayerState.Paused) {
            Audio136696.handlePausedService(this.activity);
        }

        if ((this.activity.playlist != null) && (this.activity.audioService != null)) {
            Playlist servicePlaylist = this.activity.audioService.getPlaylist();

            // A service with no playlist, or an empty one, takes the activity's playlist. A
            // non-empty playlist that differs wins over the activity's, and the list adapter is
            // switched to it.
            if ((servicePlaylist == null) || (servicePlaylist.size() == 0)) {
                // New service has no playlist - tell it what to play
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.applyPlaylist();
                this.activity.audioService.setPlayPosition(Audio136696.getPlayPosition());
            } else if (this.activity.playlist.isDifferentFrom(servicePlaylist)) {
                // Current and service playlists differ
                // Continue playing service items
                this.activity.playlist = servicePlaylist;
                this.activity.audioService.applyPlaylist();
                this.activity.audioService.setPlayPosition(Audio136696.getPlayPosition());
                Audio136696.getPlayPosition();

                PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.activity.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(servicePlaylist);
                }
            }

            Audio136696.getPlayPosition();

            // The list view and position are restored only when a playlist exists and a refresh is
            // pending.
            if (this.activity.pendingPlaylistRefresh) {
                Audio136696.restorePlaylistView(this.activity);
                Audio136696.restoreListPosition(this.activity);
            }
        }

        Audio136696.updateControlsAfterConnect(this.activity);
    }

    @Override
    public final void onServiceDisconnected(final ComponentName className) {
        // Only serviceConnected is cleared here. audioService keeps its reference.
        this.activity.serviceConnected = false;
    }
}
