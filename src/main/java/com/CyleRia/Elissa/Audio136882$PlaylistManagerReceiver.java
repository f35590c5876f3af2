/*
 * Applies playlist-manager results to an Audio136882 activity. A loaded or expanded playlist is
 * taken from the manager's static current playlist, given the activity's stored repeat and shuffle
 * modes, synced with the audio service and shown. A loaded playlist is also saved back, and a
 * failed load starts an expansion. The end of an expansion, or an ERROR_EXPANDING status, hides
 * the refresh spinner.
 */
package com.CyleRia.Elissa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio136882$PlaylistManagerReceiver
  extends BroadcastReceiver
  {
  	final Audio136882 activity;

  	public Audio136882$PlaylistManagerReceiver(Audio136882 activity)
  		{
  			this.activity = activity;
  		}

  	@Override
  	public void onReceive(Context context, Intent intent)
  		{
  			String action = intent.getAction();

  			if ("com.CyleRia.Elissa.Audio136882.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
				{
					// the service gets the new playlist only if it isn't playing another one
					boolean expansionUpdatePlayers = true;
	    			// Decided before activity.playlist is replaced, so this compares the service's
	    			// playlist with the old one. Because && binds tighter than ||, a null service
	    			// or a service on a different playlist both give false.
	    			if (this.activity.audioService == null
	    			  || this.activity.audioService.getPlaylist() != null
	    			  && !this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist))
    	    			{
	    					expansionUpdatePlayers = false;
    	    			}

	    			// The modes are read before the new playlist is adopted, so the values in
	    			// preferences override whatever the loaded playlist carried.
	    			RepeatMode repeatMode = this.activity.getRepeatMode();
    				PlaylistMode shuffleMode = this.activity.getShuffleMode();

    				Playlist pm = Audio136882_PlaylistManager.getCurrentPlaylist();
    	    	  // A null current playlist leaves the activity untouched, including its seek bar
    	    	  // and blink state.
    	    	  if (pm != null)
    	    	  	{
    		    			this.activity.playlist = pm;

		    			this.activity.playlist.setRepeatMode(repeatMode);
	    				this.activity.playlist.setPlaylistMode(shuffleMode);

	    				this.activity.syncServicePlaylist(this.activity.playlist);
	    				this.activity.refreshList(this.activity.getListView());
	    				this.activity.updateModeIcons();
	    				this.activity.savePlaylist();

						if (expansionUpdatePlayers)
							{
	      						// audioService is non-null here, because a null service set the
	      						// flag to false above.
	      						this.activity.audioService.setPlaylist(this.activity.playlist);
		    					this.activity.audioService.applyPlaylist();
	    					}

						this.activity.updateSeekBar();

						// A service paused on this list makes the time blink again.
						if (this.activity.audioService != null && this.activity.isPlayingPlaylist()
						  && this.activity.audioService.getState() == PlayerState.Paused)
							{
								this.activity.startTimeBlink();
							}
    	    	  	}
  			  }
  			else if ("com.CyleRia.Elissa.Audio136882.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
  				{
					// A failed load falls back to building the playlist by expansion, which shows
					// the refresh spinner.
					activity.expandPlaylist();
				}
  			else if ("com.CyleRia.Elissa.Audio136882.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
				{
  				boolean expansionUpdatePlayers = true;
	    			if (this.activity.audioService == null
	    			  || this.activity.audioService.getPlaylist() != null
	    			  && !this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist))
    	    			{
	    					expansionUpdatePlayers = false;
    	    			}

	    			RepeatMode repeatMode = this.activity.getRepeatMode();
    				PlaylistMode shuffleMode = this.activity.getShuffleMode();

	    			Playlist pm = Audio136882_PlaylistManager.getCurrentPlaylist();
				if (pm != null)
		  			{
		  				this.activity.playlist = pm;
	    				this.activity.playlist.setRepeatMode(repeatMode);
    					this.activity.playlist.setPlaylistMode(shuffleMode);

	    				// Unlike PLAYLIST_LOADED, nothing is saved here; expandPlaylist already
	    				// asked the manager to save after expanding.
	    				this.activity.syncServicePlaylist(this.activity.playlist);
	    				this.activity.refreshList(this.activity.getListView());
	    				this.activity.updateModeIcons();

						if (expansionUpdatePlayers)
							{
								this.activity.audioService.setPlaylist(this.activity.playlist);
								this.activity.audioService.applyPlaylist();
							}
		  			}

				// Hidden even when no playlist was produced, so the spinner never outlives the
				// expansion broadcast.
				this.activity.hideRefreshSpinner();
				}
  			else if ("com.CyleRia.Elissa.Audio136882.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
  				{
  				}
  			else if ("com.CyleRia.Elissa.Audio136882.PlaylistManager.broadcast.ERROR".equals(action))
				{
					String strError = intent.getStringExtra("com.CyleRia.Elissa.PlaylistManager.extra.STATUS");
	    			if (strError != null)
	    				{
	    					// valueOf throws IllegalArgumentException for a status name that is
	    					// not a PlaylistStatus constant.
	    					PlaylistStatus errorStatus = PlaylistStatus.valueOf(strError);
	    					switch (errorStatus)
	    						{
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
