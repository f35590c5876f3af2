/*
 * Reacts to the playlist manager service's results for the audio list screen. A loaded or expanded
 * playlist is read from the manager's static current-playlist slot, given the repeat and shuffle
 * modes stored in preferences, synced to the audio service, shown in the list and reflected in the
 * indicators. A load that finds nothing starts an expansion instead. The loaded path also saves
 * the playlist back and restores the paused blink, while the expanded path and an expansion error
 * hide the refresh spinner. Whether the service should follow the new playlist is decided before
 * the activity's playlist field is replaced, because the comparison needs the old playlist.
 */
package com.CyleRia.Elissa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio137359$PlaylistManagerReceiver extends BroadcastReceiver
{
	/**
	 * The screen whose playlist, service and views this receiver updates; fixed at construction.
	 */
	final Audio137359 activity;
	
	public Audio137359$PlaylistManagerReceiver(Audio137359 activity)
	{
		super();
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		
		if ("com.CyleRia.Elissa.Audio137359.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(
			action))
		{
			Playlist playlist;
			// The service only follows the new playlist when it has none or is playing this one.
			boolean updateService = activity.audioService != null &&
				(activity.audioService.getPlaylist() == null ||
				activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			
			// Modes come from preferences rather than from the loaded playlist, so the user's last
			// choice overrides whatever was stored with it.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode playlistMode = activity.getPlaylistMode();
			
			// The playlist arrives through the manager's static slot, not the intent; null leaves
			// the activity's current playlist and views unchanged.
			playlist = Audio137359_PlaylistManager.getCurrentPlaylist();
			if (playlist != null)
			{
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);

				// syncPlaylist hands the playlist to the service itself when the service's
				// playlist matches; the updateService step below also covers a service that held
				// no playlist at all.
				Audio137359.syncPlaylist(activity, activity.playlist);
				activity.updatePlaylistView(activity.getListView());
				activity.updateShuffleIndicator(activity.getPlaylistMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());
				
				// Writes the playlist back through the manager now that it carries the current
				// modes.
				activity.savePlaylist();

				if (updateService)
				{	
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.applyPlaylist();
				}

				activity.refreshSeekBar();
				
				// A paused service playing this playlist gets its blinking elapsed-time label
				// back, as the Paused broadcast would set it.
				if (activity.audioService != null && activity.isPlayingPlaylist() &&
					activity.audioService.getState() == PlayerState.Paused)
				{
					if (activity.progressTimer != null)
					{
						activity.progressTimer.startBlinking();
					}
				}
			}
		}
		else if ("com.CyleRia.Elissa.Audio137359.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(
			action))
		{
			// expandPlaylist asks the manager to build the playlist from the resource arrays and
			// shows the refresh spinner meanwhile.
			activity.expandPlaylist();
		}
		else if ("com.CyleRia.Elissa.Audio137359.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
		{
			Playlist playlist;
			boolean updateService = activity.audioService != null &&
				(activity.audioService.getPlaylist() == null ||
				activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			
			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode playlistMode = activity.getPlaylistMode();
			
			playlist = Audio137359_PlaylistManager.getCurrentPlaylist();
			if (playlist != null)
			{
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				
				Audio137359.syncPlaylist(activity, activity.playlist);
				activity.updatePlaylistView(activity.getListView());
				activity.updateShuffleIndicator(activity.getPlaylistMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());

				if (updateService)
				{	
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.applyPlaylist();
				}
			}
			
			// The spinner is hidden even when the manager returned no playlist.
			activity.hideRefreshProgress();
		}
		else if ("com.CyleRia.Elissa.Audio137359.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
		{
		}
		else if ("com.CyleRia.Elissa.Audio137359.PlaylistManager.broadcast.ERROR".equals(action))
		{
			String errorMessage = intent.getStringExtra(
				"com.CyleRia.Elissa.PlaylistManager.extra.STATUS");

			if (errorMessage != null)
			{
				// The STATUS extra must hold a PlaylistStatus constant name; valueOf throws on any
				// other text.
				PlaylistStatus status = PlaylistStatus.valueOf(errorMessage);

				switch (status)
				{
				// Only an expansion error is acted on, since expansion is what shows the refresh
				// spinner.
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
