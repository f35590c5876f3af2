package com.CyleRia.Elissa;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Stores the bound AudioService and reconciles the activity's playlist with the service's.
 */
final class AudioServiceConnection implements ServiceConnection {
    final Audio137231 activity;

    AudioServiceConnection(final Audio137231 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(final ComponentName className, final IBinder binder) {
        // The cast requires the binder to be a ServiceBinder whose service is an AudioService.
        this.activity.audioService = (AudioService) ((ServiceBinder) binder).getService();
        this.activity.connected = true;

        // Update position in seek bar
        this.activity.updateSeekBar();

        // If the service is paused, restore the status
        if (this.activity.audioService.getState() == PlayerState.Paused) {
            this.activity.startTimeBlink();
        }

        if ((this.activity.playlist != null) && (this.activity.audioService != null)) {
            Playlist servicePlaylist = this.activity.audioService.getPlaylist();

            // A service with no playlist, or an empty one, takes the activity's playlist. A
            // non-empty other instance of the same playlist wins over the activity's, and the list adapter is
            // switched to it.
            if ((servicePlaylist == null) || (servicePlaylist.size() == 0)) {
                // New service has no playlist - tell it what to play
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.applyPlaylist();
                this.activity.audioService.setOptions(false);
            } else if (this.activity.playlist.isSamePlaylist(servicePlaylist) && !this.activity.playlist.isIdentical(servicePlaylist)) {
                // The service holds another instance of this playlist
                // Continue playing service items
                this.activity.playlist = servicePlaylist;
                this.activity.audioService.applyPlaylist();
                this.activity.audioService.setOptions(false);

                PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.activity.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(servicePlaylist);
                }
            }

            // The list view and position are restored only when a playlist exists and a refresh is
            // pending.
            if (this.activity.needsSelectionRestore) {
                this.activity.playTrack(0);
                this.activity.needsSelectionRestore = false;
            }
        }

        this.activity.updateModeIndicators();
    }

    @Override
    public final void onServiceDisconnected(final ComponentName className) {
        // Only connected is cleared here. audioService keeps its reference.
        this.activity.connected = false;
    }
}
