/*
 * Mirrors AudioService broadcasts into an Audio136882 activity's controls, but only while that
 * activity's playlist is the one the service is playing. STATE_CHANGED switches the play/pause
 * buttons, seek bar, time text and blinking, then rebinds the list rows. POSITION_CHANGED moves
 * the seek bar, and NOW_PLAYING_TEXT_CHANGED and ERROR set the title line. It works through the
 * activity's package-visible fields and methods, so it is built with the activity that registers
 * it.
 */
package com.CyleRia.Elissa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio136882$AudioServiceReceiver
  extends BroadcastReceiver
  {
  	// the activity whose views this receiver updates
  	final Audio136882 activity;

  	public Audio136882$AudioServiceReceiver(Audio136882 activity)
  		{
  			this.activity = activity;
  		}

  	@Override
  	public void onReceive(Context context, Intent intent)
  		{
  			String action = intent.getAction();

  			// broadcasts are handled only while the service plays the activity's playlist
			if (this.activity.isPlayingPlaylist())
				{
		  			// update player state to match service
		  			if ("com.CyleRia.Elissa.broadcast.STATE_CHANGED".equals(action))
							{
				  			// valueOf throws NullPointerException when the STATE extra is missing,
				  			// and IllegalArgumentException when it names no PlayerState constant.
				  			String strPlayerState = intent.getStringExtra("com.CyleRia.Elissa.extra.STATE");
								intent.getIntExtra("com.CyleRia.Elissa.extra.PLAYER_TYPE", 0);
								PlayerState state = PlayerState.valueOf(strPlayerState);
								switch (state)
									{
										// Preparing shows the pause button and resets the position
										// to 0:00 before playback starts; the title is taken from
										// the service only when one is bound.
										case Preparing:
								    	if (activity.audioService != null)
								    		{
								    			activity.setTrackTitle(activity.audioService.getNowPlayingText());
								    		}
				    	    			activity.updatePlayPause(true);
								    	activity.stopTimeBlink();
								    	if (activity.seekBar != null)
								    		{
								    			activity.seekBar.setProgress(0);
								    		}
								    	activity.setCurrentTime("0:00");
								    	break;

										case Stopped:
								    	activity.resetSeekBar();
			    	    				activity.updatePlayPause(false);
								    	activity.stopTimeBlink();
								    	// The title is cleared only when it shows something other
								    	// than the no_track text, so an existing no-track message
								    	// stays on screen.
								    	if (activity.statusText != null
								    	  && !activity.statusText.equals(activity.getString(R.string.no_track)))
								    		{
								    			activity.setTrackTitle("");
								    		}
										break;

										case Playing:
								    	// updateSeekBar also schedules the one-second title
								    	// updater while the service is playing.
								    	activity.updateSeekBar();
				    	    			activity.updatePlayPause(true);
								    	activity.stopTimeBlink();
								    	break;

										case Paused:
				    						activity.updatePlayPause(false);
								    	// The time blinks only while paused.
								    	activity.startTimeBlink();
								    	break;

										default:
										break;
									}
								// The rows are notified after every STATE_CHANGED broadcast,
								// whichever state it carries, so they are rebound against the new
								// state.
								BaseAdapter adapter = (BaseAdapter)this.activity.getListAdapter();
								if (adapter != null)
									{
										adapter.notifyDataSetChanged();
									}
							}

		  			else if ("com.CyleRia.Elissa.broadcast.POSITION_CHANGED".equals(action))
							{
								if (this.activity.seekBar != null)
									{
										// A missing extra yields position 0; the same value drives
										// both the bar and the formatted time text.
										int position = intent.getIntExtra("com.CyleRia.Elissa.extra.SEEK_POSITION", 0);
										this.activity.seekBar.setProgress(position);
										this.activity.setCurrentTime(TimeFormatter.format(position));
									}
							}

		  			else if ("com.CyleRia.Elissa.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
							{
								String mediaName = intent.getStringExtra("com.CyleRia.Elissa.extra.NOW_PLAYING_TEXT");
								// Example: empty or missing text gives the no_track string. Text
								// "X" while the service is Stopped and the title isn't no_track
								// gives "", and otherwise "X" is shown.
								if (mediaName == null || mediaName.length() == 0)
									{
										mediaName = this.activity.getString(R.string.no_track);
									}
								else
									{
										// a stopped service keeps the title cleared
										if (this.activity.audioService != null
										  && this.activity.audioService.getState() == PlayerState.Stopped
										  && this.activity.statusText != null
										  && !this.activity.statusText.equals(this.activity.getString(R.string.no_track)))
											{
												mediaName = "";
											}
									}

								this.activity.setTrackTitle(mediaName);
							}

		  			else if ("com.CyleRia.Elissa.broadcast.TRACK_CHANGED".equals(action))
							{
							}

		  			else if ("com.CyleRia.Elissa.broadcast.ERROR".equals(action))
		  				{
								// A broadcast without a message leaves the current title
								// unchanged.
								String errorMessage = intent.getStringExtra("com.CyleRia.Elissa.extra.ERROR_MESSAGE");
								if (errorMessage != null)
									{
										activity.setTrackTitle(errorMessage);
									}
		  				}
		  		}
  		}
  }
