/*
 * Handles the playlist manager's results for the owning activity. LOADED and EXPANDED both take
 * the playlist from Audio137717_PlaylistManager.getCurrentPlaylist, apply the shuffle and repeat
 * modes stored in preferences, hand it to the service and bind it to the list. NOT_LOADED falls
 * back to expandPlaylist, whose result then arrives here as EXPANDED. EXPANDED and an ERROR with
 * status ERROR_EXPANDING both hide the refresh spinner that expandPlaylist showed.
 */
package com.CyleRia.Elissa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles broadcasts from the playlist manager service.
 */
public class Audio137717$PlaylistManagerReceiver extends BroadcastReceiver
{
	
	final Audio137717 activity;
	
	public Audio137717$PlaylistManagerReceiver(Audio137717 activity)
	{
		this.activity = activity;
	}
	
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		
		if ("com.CyleRia.Elissa.Audio137717.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
		{
			// Hand the new playlist to the service if it plays our old one or none:
			final boolean sync = activity.audioService != null
				&& (activity.audioService.getPlaylist() == null
				|| activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			// The modes are read before the playlist is replaced. getRepeatMode and
			// getPlaylistMode read preferences first, so the incoming playlist takes the user's
			// saved choice, not whatever the saved file held.
			final RepeatMode repeatMode = activity.getRepeatMode();
			final PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist loadedPlaylist = Audio137717_PlaylistManager.getCurrentPlaylist();
			if (loadedPlaylist != null)
			{
				// sync was computed against the old activity.playlist before this assignment, so
				// it holds when the service was playing the list being replaced or had no playlist
				// at all.
				activity.playlist = loadedPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.bindPlaylistToList(activity.getListView());
				activity.updateShuffleIndicator(activity.getPlaylistMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());
				// Only the loaded branch saves back. The expand request asks the manager to save
				// through SAVE_AFTER_EXPANDING.
				activity.savePlaylist();
				if (sync)
				{
					// syncServicePlaylist already hands the playlist over when the service's list
					// matches. This second set and apply also covers a service that had no
					// playlist.
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.applyPlaylist();
				}
				activity.updateSeekBar();
	        	// A paused service playing this list gets its elapsed-time blink restarted.
	        	// Otherwise only a later Paused broadcast would start it.
	        	if (activity.audioService != null && activity.isPlayingPlaylist() && activity.audioService.getState() == PlayerState.Paused)
	        	{
					if (activity.progressTimer != null)
					{
						activity.progressTimer.startBlinking();
					}
	        	}
			}
		}
		else if ("com.CyleRia.Elissa.Audio137717.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
		{
			// No saved playlist, so expand it from the resources.
			activity.expandPlaylist();
		}
		else if ("com.CyleRia.Elissa.Audio137717.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
		{
			final boolean sync = activity.audioService != null
				&& (activity.audioService.getPlaylist() == null
				|| activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			final RepeatMode repeatMode = activity.getRepeatMode();
			final PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist expandedPlaylist = Audio137717_PlaylistManager.getCurrentPlaylist();
			if (expandedPlaylist != null)
			{
				activity.playlist = expandedPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.bindPlaylistToList(activity.getListView());
				activity.updateShuffleIndicator(activity.getPlaylistMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());
				if (sync)
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.applyPlaylist();
				}
			}
			// Hidden even when getCurrentPlaylist returned null, so a failed expansion still ends
			// the spinner.
			activity.hideRefreshSpinner();
		}
		else if ("com.CyleRia.Elissa.Audio137717.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
		{
			// The playlist has been saved
		}
		else if ("com.CyleRia.Elissa.Audio137717.PlaylistManager.broadcast.ERROR".equals(action))
		{
			String errorName = intent.getStringExtra("com.CyleRia.Elissa.PlaylistManager.extra.STATUS");
			if (errorName != null)
			{
				// valueOf throws for a STATUS name that is not a PlaylistStatus constant.
				PlaylistStatus errorStatus = PlaylistStatus.valueOf(errorName);
				switch (errorStatus)
				{
				case ERROR_EXPANDING:
					activity.hideRefreshSpinner();
					break;
					
				default:
					break;
				}
			}
		}
	}
	
}
