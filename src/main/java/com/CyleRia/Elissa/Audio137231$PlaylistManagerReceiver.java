/*
 * Applies playlist-manager results to the playlist screen. On a load or expand result it takes the
 * manager's current playlist and copies the stored repeat and shuffle modes onto it. It then hands
 * the playlist to the service and the list, and re-applies it to the service when the service had
 * no playlist or held this one. A failed load triggers an expansion, and a finished expansion or
 * an expansion error clears the refresh spinner. Only the load branch saves the playlist back and
 * restarts the paused-time blink; the expand request itself carries a save-after-expanding flag.
 */
package com.CyleRia.Elissa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio137231$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio137231 activity;

	public Audio137231$PlaylistManagerReceiver(Audio137231 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.CyleRia.Elissa.Audio137231.PlaylistManager.broadcast.PLAYLIST_LOADED"
				.equals(action)) {
			// This is computed before activity.playlist is replaced, so the service is compared
			// against the old playlist. A service with no playlist also counts as playing it.
			boolean servicePlayingPlaylist = (this.activity.audioService != null)
					&& ((this.activity.audioService.getPlaylist() == null) || this.activity.audioService
							.getPlaylist().isSamePlaylist(this.activity.playlist));
			// The modes are read before the swap, so whatever modes the loaded playlist carried
			// are overwritten with the user's stored choice.
			RepeatMode repeatMode = this.activity.getRepeatMode();
			PlaylistMode playlistMode = this.activity.getPlaylistMode();
			Playlist newPlaylist = Audio137231_PlaylistManager.getCurrentPlaylist();
			// A null current playlist leaves the screen and the service unchanged.
			if (newPlaylist != null) {
				this.activity.playlist = newPlaylist;
				this.activity.playlist.setRepeatMode(repeatMode);
				this.activity.playlist.setPlaylistMode(playlistMode);
				this.activity.syncServicePlaylist(this.activity.playlist);
				this.activity.updateList(this.activity.getListView());
				this.activity.updateModeIndicators();
				this.activity.savePlaylist();
				if (servicePlayingPlaylist) {
					this.activity.audioService.setPlaylist(this.activity.playlist);
					this.activity.audioService.applyPlaylist();
				}
				this.activity.updateSeekBar();
				// If the service is paused on this playlist, the blink that marks a paused time is
				// restarted, because updateSeekBar does not start it.
				if ((this.activity.audioService != null) && (this.activity.isPlayingPlaylist())
						&& (this.activity.audioService.getState() == PlayerState.Paused)) {
					this.activity.startTimeBlink();
				}
			}
		} else if ("com.CyleRia.Elissa.Audio137231.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action)) {
			// expandPlaylist also shows the refresh spinner, which the expanded and error branches
			// below hide.
			this.activity.expandPlaylist();
		} else if ("com.CyleRia.Elissa.Audio137231.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(action)) {
			boolean servicePlayingPlaylist = (this.activity.audioService != null)
					&& ((this.activity.audioService.getPlaylist() == null) || this.activity.audioService
							.getPlaylist().isSamePlaylist(this.activity.playlist));
			RepeatMode repeatMode = this.activity.getRepeatMode();
			PlaylistMode playlistMode = this.activity.getPlaylistMode();
			Playlist newPlaylist = Audio137231_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				this.activity.playlist = newPlaylist;
				this.activity.playlist.setRepeatMode(repeatMode);
				this.activity.playlist.setPlaylistMode(playlistMode);
				this.activity.syncServicePlaylist(this.activity.playlist);
				this.activity.updateList(this.activity.getListView());
				this.activity.updateModeIndicators();
				if (servicePlayingPlaylist) {
					this.activity.audioService.setPlaylist(this.activity.playlist);
					this.activity.audioService.applyPlaylist();
				}
			}

			// The spinner is hidden even when no playlist was produced, so it cannot be left
			// spinning.
			this.activity.hideRefreshProgress();
		} else if ("com.CyleRia.Elissa.Audio137231.PlaylistManager.broadcast.PLAYLIST_SAVED"
				.equals(action)) {
		} else if ("com.CyleRia.Elissa.Audio137231.PlaylistManager.broadcast.ERROR"
				.equals(action)) {
			String statusString = intent
					.getStringExtra("com.CyleRia.Elissa.PlaylistManager.extra.STATUS");
			if (statusString != null) {
				// valueOf throws if the extra is not a PlaylistStatus name. Only ERROR_EXPANDING
				// has an effect here.
				PlaylistStatus status = PlaylistStatus.valueOf(statusString);
				switch (status) {
				case ERROR_EXPANDING:
					this.activity.hideRefreshProgress();
					break;
				default:
					break;
				}
			}
		}

	}
}
