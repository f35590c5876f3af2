package com.CyleRia.Elissa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Represents the receiver that processes broadcasts from the play list manager.
 */
public class Audio137600$PlaylistManagerReceiver extends
	BroadcastReceiver {

	/** Our parent activity. */
	final Audio137600 activity;

	/**
	 * Initializes this object.
	 *
	 * @param theActivity  Our parent activity.
	 */
	public Audio137600$PlaylistManagerReceiver(
		Audio137600 theActivity) {
		activity = theActivity;
	}

	/**
	 * Called when audio activity should take action based on data
	 * received from an intent.
	 *
	 * @param context  Context in which the receiver is running.
	 * @param intent  Intent passed to the initial send broadcast intent.
	 */
	@Override
	public void onReceive(
			Context context,
			Intent intent) {
		String action = intent.getAction();

		if ("com.CyleRia.Elissa.Audio137600.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before activity.playlist is replaced, so it compares against the old
			// playlist. A service with no playlist counts as a match.
			boolean isPlayingPlaylist =
				(this.activity.audioService != null &&
				(this.activity.audioService.getPlaylist() == null ||
				this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist)));

			// The modes are read from preferences before the swap and applied to the new playlist,
			// so the user's choices survive a reload.
			RepeatMode mode = activity.getRepeatMode();
			PlaylistMode playlistMode = activity.getPlaylistMode();

			// Extract the play list.
			Playlist newPlaylist = Audio137600_PlaylistManager.getCurrentPlaylist();
			// A null handover changes nothing.
			if (newPlaylist != null) {
				this.activity.playlist = newPlaylist;
				this.activity.playlist.setRepeatMode(mode);
				this.activity.playlist.setPlaylistMode(playlistMode);

				// applyPlaylist runs before the adapter is set up. After a load the playlist is
				// saved again and the seek bar refreshed, which expansion does not do.
				activity.applyPlaylist(this.activity.playlist);

				// Update the list display.
				activity.setupListAdapter(activity.getListView());

				// Update the shuffle and repeat indicators.
				activity.updateModeIndicators();

				// Request that the list be saved.
				activity.savePlaylist();

				// Hand the new playlist to the audio service.
				if (isPlayingPlaylist) {
					this.activity.audioService.setPlaylist(this.activity.playlist);
					this.activity.audioService.applyPlaylist();
				}

				// Update the seek bar and buttons.
				activity.updateSeekBar();

				// The time blinks while the service is paused on this playlist.
				if (this.activity.audioService != null && this.activity.isPlayingPlaylist()
						&& this.activity.audioService.getState() == PlayerState.Paused) {
					activity.startTimeBlink();
				}
			}
		} else if ("com.CyleRia.Elissa.Audio137600.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// The previously saved play list could not be loaded.
			// Try to expand the play list instead.
			activity.expandPlaylist();
		} else if ("com.CyleRia.Elissa.Audio137600.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// The play list was saved.
			// There is nothing to do here.
		} else if ("com.CyleRia.Elissa.Audio137600.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// Handled like PLAYLIST_LOADED, but without saving or refreshing the seek bar.
			boolean isPlayingPlaylist =
				(this.activity.audioService != null &&
				(this.activity.audioService.getPlaylist() == null ||
				this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist)));

			RepeatMode mode = activity.getRepeatMode();
			PlaylistMode playlistMode = activity.getPlaylistMode();

			// Extract the play list.
			Playlist newPlaylist = Audio137600_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				this.activity.playlist = newPlaylist;
				this.activity.playlist.setRepeatMode(mode);
				this.activity.playlist.setPlaylistMode(playlistMode);

				activity.applyPlaylist(this.activity.playlist);

				// Update the list display.
				activity.setupListAdapter(activity.getListView());

				// Update the shuffle and repeat indicators.
				activity.updateModeIndicators();

				// Hand the new playlist to the audio service.
				if (isPlayingPlaylist) {
					this.activity.audioService.setPlaylist(this.activity.playlist);
					this.activity.audioService.applyPlaylist();
				}
			}

			// The spinner is hidden even when no playlist was delivered.
			activity.hideRefreshProgress();
		} else if ("com.CyleRia.Elissa.Audio137600.PlaylistManager.broadcast.ERROR".equals(action)) {
			// An error occurred. Obtain the status sent by the play list manager.
			String errorStatus = intent.getStringExtra(
					"com.CyleRia.Elissa.PlaylistManager.extra.STATUS");
			if (errorStatus != null) {
				// valueOf throws for an unknown status name. Only ERROR_EXPANDING changes
				// anything.
				PlaylistStatus playlistStatus = PlaylistStatus.valueOf(
						errorStatus);
				switch (playlistStatus) {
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
