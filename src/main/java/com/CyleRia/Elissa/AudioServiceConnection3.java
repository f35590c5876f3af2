/*
 * Binds the activity to the playback service and, once connected, reconciles the two playlists.
 * The service's non-empty playlist replaces the activity's when it is the same list with different
 * contents. Otherwise the activity's playlist is pushed into the service. After that, a pending
 * request plays track 0.
 */
package com.CyleRia.Elissa;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection3 implements ServiceConnection {
    final Audio137600 activity;

    AudioServiceConnection3(Audio137600 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder is cast to ServiceBinder, so this connection only works with a service that
        // returns that binder type; any other binder throws ClassCastException.
        this.activity.audioService = ((AudioService) ((ServiceBinder) binder).getService());
        this.activity.serviceBound = true;
        this.activity.updateSeekBar();
        // When the service is already paused, the current-time display starts blinking.
        if (this.activity.audioService.getState() == PlayerState.Paused) {
            this.activity.startTimeBlink();
        }

        // With no playlist there is nothing to sync, but the indicators are updated on every path.
        if (this.activity.playlist == null || this.activity.audioService == null) {
            this.activity.updateModeIndicators();
            return;
        }

        Playlist servicePlaylist = this.activity.audioService.getPlaylist();
        if (servicePlaylist != null && servicePlaylist.size() != 0) {
            // The service's copy is adopted only when isSamePlaylist holds but isIdentical fails.
            // An identical list needs no change, and a different list is left alone on both sides.
            if (this.activity.playlist.isSamePlaylist(servicePlaylist) && !this.activity.playlist.isIdentical(servicePlaylist)) {
                this.activity.playlist = servicePlaylist;
                this.activity.audioService.applyPlaylist();
                this.activity.audioService.setOptions(false);
                // A null list adapter is skipped; otherwise it is pointed at the adopted playlist.
                PlaylistAdapter adapter = ((PlaylistAdapter) this.activity.getListAdapter());
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }
        }
        else {
            // A null or empty service playlist is replaced by the activity's, then applied with
            // the same options call as above.
            this.activity.audioService.setPlaylist(this.activity.playlist);
            this.activity.audioService.applyPlaylist();
            this.activity.audioService.setOptions(false);
        }

        // The flag is cleared after playTrack(0), so the pending request plays once.
        if (this.activity.pendingScrollToTrack) {
            this.activity.playTrack(0);
            this.activity.pendingScrollToTrack = false;
        }

        this.activity.updateModeIndicators();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Android calls this when the service connection is lost unexpectedly, not on a normal
        // unbind.
        this.activity.serviceBound = false;
    }
}
