/*
 * Applies the results that the playlist manager service broadcasts back to the audio activity.
 * Loaded and expanded results both take the manager's current playlist, reapply the repeat and
 * shuffle modes stored in preferences, hand the playlist to the playback service and refresh the
 * list and mode icons. A load also saves the file again and refreshes the playback controls, while
 * an expansion ends the refresh spinner. A failed load falls back to expanding the playlist from
 * resources, and an expansion error also ends the spinner. Registered in the activity's onStart
 * and unregistered in onStop.
 */
package com.CyleRia.Elissa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio136692$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio136692 activity;

	public Audio136692$PlaylistManagerReceiver(Audio136692 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		Playlist newPlaylist;

		if("com.CyleRia.Elissa.Audio136692.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Evaluated before activity.playlist is replaced, so it asks whether the service had
			// no playlist or was following the old one; only then is the service switched to the
			// new playlist below.
			boolean updateAudioService = this.activity.audioService != null && (this.activity.audioService.getPlaylist() == null || this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist));
			// The modes come from preferences and override whatever the loaded playlist carried,
			// so a reload keeps the current shuffle and repeat choice.
			RepeatMode repeatMode = this.activity.getRepeatMode();
			PlaylistMode playlistMode = this.activity.getPlaylistMode();
			newPlaylist = Audio136692_PlaylistManager.getCurrentPlaylist();
			// With no current playlist in the manager, nothing changes and nothing is saved.
			if(newPlaylist != null) {
				this.activity.playlist = newPlaylist;
				this.activity.playlist.setRepeatMode(repeatMode);
				this.activity.playlist.setPlaylistMode(playlistMode);
				Audio136692.syncServicePlaylist(this.activity, this.activity.playlist);
				Audio136692.callRefreshList(this.activity, this.activity.getListView());
				Audio136692.updateModeIcons(this.activity);
				this.activity.savePlaylistFile();
				if(updateAudioService) {
					this.activity.audioService.setPlaylist(this.activity.playlist);
					this.activity.audioService.applyPlaylist();
				}

				Audio136692.isPlaybackTraceOn();
				this.activity.updatePlaybackControls();
				Audio136692.isPositionTraceOn();
				// updatePlaybackControls does not start blinking, so a paused service gets its
				// blinking time back here.
				if(this.activity.audioService != null && this.activity.isPlayingPlaylist() && this.activity.audioService.getState() == PlayerState.Paused) {
					Audio136692.blinkCurrentTime(this.activity);
				}
				Audio136692.isCacheTraceOn();
			}
		} else if("com.CyleRia.Elissa.Audio136692.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// No saved playlist could be used, so the playlist is rebuilt from the resource
			// arrays; expandPlaylist also shows the refresh spinner.
			this.activity.expandPlaylist();
		} else if("com.CyleRia.Elissa.Audio136692.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean updateAudioService = this.activity.audioService != null && (this.activity.audioService.getPlaylist() == null || this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist));
			RepeatMode repeatModex = this.activity.getRepeatMode();
			PlaylistMode playlistModex = this.activity.getPlaylistMode();
			newPlaylist = Audio136692_PlaylistManager.getCurrentPlaylist();
			if(newPlaylist != null) {
				this.activity.playlist = newPlaylist;
				this.activity.playlist.setRepeatMode(repeatModex);
				this.activity.playlist.setPlaylistMode(playlistModex);
				Audio136692.syncServicePlaylist(this.activity, this.activity.playlist);
				Audio136692.callRefreshList(this.activity, this.activity.getListView());
				Audio136692.updateModeIcons(this.activity);
				if(updateAudioService) {
					this.activity.audioService.setPlaylist(this.activity.playlist);
					this.activity.audioService.applyPlaylist();
				}
				Audio136692.isCacheTraceOn();
			}

			// Runs even when the manager has no playlist, ending the spinner that expandPlaylist
			// started.
			this.activity.hideRefreshProgress();
		} else if("com.CyleRia.Elissa.Audio136692.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			;
		} else if("com.CyleRia.Elissa.Audio136692.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusStr = intent.getStringExtra("com.CyleRia.Elissa.PlaylistManager.extra.STATUS");
			if(statusStr != null) {
				// valueOf throws IllegalArgumentException for a status name that is not a
				// PlaylistStatus.
				PlaylistStatus status = PlaylistStatus.valueOf(statusStr);
				switch(status) {
					// Only an expansion failure ends the spinner; other error statuses leave the
					// screen as it is.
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
