/*
 * Applies the playlist manager's broadcasts to the activity: loaded and expanded playlists become
 * the activity's playlist with the saved shuffle and repeat modes, a failed load starts expansion,
 * and expansion results or errors hide the refresh spinner. A new playlist goes to the service
 * through updateServicePlaylist and, when the service held the same list or none, is set and
 * applied there again. The playlist itself is read from Audio137722_PlaylistManager's static
 * current playlist, not from the intent.
 */
package com.CyleRia.Elissa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio137722$PlaylistManagerReceiver extends BroadcastReceiver {

	final Audio137722 activity;

	/**
	 * @param container
	 */
	public Audio137722$PlaylistManagerReceiver(Audio137722 container) {
		this.activity = container;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Playlist newPlaylist;
		RepeatMode repeatMode;
		PlaylistMode playlistMode;
		String action = intent.getAction();
		if ("com.CyleRia.Elissa.Audio137722.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			boolean isSamePlaylist = false;
			// Compared against the old playlist before the field is replaced below; true also when
			// the service holds no playlist, and always false without a service, which guards the
			// service calls further down.
			if ((this.activity.audioService != null) && ((this.activity.audioService.getPlaylist() == null)
					|| (this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist)))) {
				isSamePlaylist = true;
			}
			// Modes come from the saved preferences and override whatever the loaded playlist
			// carried.
			repeatMode = this.activity.loadRepeatMode();
			playlistMode = this.activity.loadPlaylistMode();
			newPlaylist = Audio137722_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				this.activity.playlist = newPlaylist;
				this.activity.playlist.setRepeatMode(repeatMode);
				this.activity.playlist.setPlaylistMode(playlistMode);
				// updateServicePlaylist hands the list over while keeping the service's track;
				// when the lists matched, the list is set and applied once more directly.
				this.activity.updateServicePlaylist(this.activity.playlist);
				this.activity.bindPlaylistAdapter(this.activity.getListView());
				this.activity.updateModeIndicators();
				// After loading, the list is saved back through the manager with the modes applied
				// here.
				this.activity.savePlaylistFile();
				if (isSamePlaylist) {
					this.activity.audioService.setPlaylist(this.activity.playlist);
					this.activity.audioService.applyPlaylist();
				}
				this.activity.refreshPlaybackControls();
				// A paused service on this list makes the time blink again.
				if ((this.activity.audioService != null) && (this.activity.isPlayingThisPlaylist())
						&& (this.activity.audioService.getState() == PlayerState.Paused)) {
					this.activity.startTimeBlink();
				}
			}
		}
		else if ("com.CyleRia.Elissa.Audio137722.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// A file that could not be loaded falls back to expansion from the resource arrays.
			this.activity.expandPlaylist();
		}
		else if ("com.CyleRia.Elissa.Audio137722.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// Same steps as PLAYLIST_LOADED except that nothing is saved here and the spinner is
			// hidden even when the manager has no current playlist.
			boolean samePlaylist = false;
			if ((this.activity.audioService != null) && ((this.activity.audioService.getPlaylist() == null)
					|| (this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist)))) {
				samePlaylist = true;
			}
			repeatMode = this.activity.loadRepeatMode();
			playlistMode = this.activity.loadPlaylistMode();
			newPlaylist = Audio137722_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				this.activity.playlist = newPlaylist;
				this.activity.playlist.setRepeatMode(repeatMode);
				this.activity.playlist.setPlaylistMode(playlistMode);
				this.activity.updateServicePlaylist(this.activity.playlist);
				this.activity.bindPlaylistAdapter(this.activity.getListView());
				this.activity.updateModeIndicators();
				if (samePlaylist) {
					this.activity.audioService.setPlaylist(this.activity.playlist);
					this.activity.audioService.applyPlaylist();
				}
			}
			this.activity.hideRefreshSpinner();
		}
		else if ("com.CyleRia.Elissa.Audio137722.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// successfully saved
		}
		else if ("com.CyleRia.Elissa.Audio137722.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusString = intent.getStringExtra("com.CyleRia.Elissa.PlaylistManager.extra.STATUS");
			if (statusString != null) {
				// The STATUS extra must name a PlaylistStatus constant or valueOf throws; only
				// ERROR_EXPANDING changes anything, by hiding the spinner.
				PlaylistStatus status = PlaylistStatus.valueOf(statusString);
				switch (status) {
					case ERROR_EXPANDING:
						this.activity.hideRefreshSpinner();
						break;
					default:
						break;
				}
			}
		}
	}
}
