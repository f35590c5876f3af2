/*
 * Turns playback broadcasts from the audio service into updates on the audio list screen's
 * controls. Each action is acted on only when the screen's playlist is the one the service holds,
 * so broadcasts about another playlist leave these views alone. A state change resets or refreshes
 * the seek bar, elapsed-time label, play and pause buttons and title, then redraws the list rows.
 * Position, now-playing text and error broadcasts each update a single view. The receiver reads
 * and writes the activity's package-visible fields directly rather than through callbacks.
 */
package com.CyleRia.Elissa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio137359$AudioServiceReceiver extends BroadcastReceiver
{
	/**
	 * The screen whose fields and views this receiver changes; fixed at construction.
	 */
	final Audio137359 activity;
	
	public Audio137359$AudioServiceReceiver(Audio137359 activity)
	{
		super();
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{		
		String action = intent.getAction();
		
		// Checking isPlayingPlaylist first keeps a track from another playlist from showing its
		// title, time or button state here.
		if (activity.isPlayingPlaylist())
		{
			if ("com.CyleRia.Elissa.broadcast.STATE_CHANGED".equals(action))
			{
				String stateText = intent.getStringExtra("com.CyleRia.Elissa.extra.STATE");
				PlayerState state;
				int playerType = intent.getIntExtra("com.CyleRia.Elissa.extra.PLAYER_TYPE", 0);
				
				// valueOf throws for a name that is not a PlayerState constant and for a missing
				// STATE extra, so senders must always include a valid state name.
				state = PlayerState.valueOf(stateText);
				switch (state)
				{
				// A new track is starting: show its title and the pause button, stop any blinking
				// and zero the position so the previous track's time does not linger.
				case Preparing:
					if (activity.audioService != null)
					{
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					
					activity.updatePlayPauseButtons(true);
					
					if (activity.progressTimer != null && activity.timeCurrentView != null)
					{
						activity.progressTimer.stopBlinking();
						activity.timeCurrentView.setVisibility(View.VISIBLE);
					}
					
					if (activity.seekBar != null)
					{
						activity.seekBar.setProgress(0);
					}
					activity.setTimeCurrent("0:00");
					break;
					
				case Stopped:
					// The seek bar is looked up again here because onStop clears the cached
					// reference.
					if (activity.seekBar == null)
					{
						activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
					}
					if (activity.seekBar != null)
					{
						activity.seekBar.setProgress(0);
					}
					activity.setTimeCurrent("0:00");
					
					activity.updatePlayPauseButtons(false);
					
					if (activity.progressTimer != null && activity.timeCurrentView != null)
					{
						activity.progressTimer.stopBlinking();
						activity.timeCurrentView.setVisibility(View.VISIBLE);
					}
										
					// The title is blanked on stop unless it already shows the no-track text,
					// which is left in place.
					if (activity.statusText != null && !activity.statusText.equals(
							activity.getString(R.string.no_track)))
					{
						activity.setTrackTitle("");
					}
					
					break;
					
				case Playing:
					// refreshSeekBar reads duration and position from the service and, while
					// playing, schedules the periodic position updater.
					activity.refreshSeekBar();
					
					activity.updatePlayPauseButtons(true);
					
					if (activity.progressTimer != null && activity.timeCurrentView != null)
					{
						activity.progressTimer.stopBlinking();
						activity.timeCurrentView.setVisibility(View.VISIBLE);
					}
					
					break;
					
				case Paused:
					// Only the paused state blinks the elapsed-time label; Preparing, Stopped and
					// Playing each stop it and make the label visible again.
					activity.updatePlayPauseButtons(false);
					
					if (activity.progressTimer != null)
					{
						activity.progressTimer.startBlinking();
					}
					break;
					
				default:
					break;
				}

				// Rows are redrawn after every state broadcast so they reflect the new player
				// state.
				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				
				if (adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
			}
			else if ("com.CyleRia.Elissa.broadcast.POSITION_CHANGED".equals(action))
			{
				if (activity.seekBar != null)
				{
					// The position is in the same units as the seek bar maximum, which
					// refreshSeekBar takes from the service duration.
					int position = intent.getIntExtra("com.CyleRia.Elissa.extra.SEEK_POSITION", 0);
					
					activity.seekBar.setProgress(position);
					activity.setTimeCurrent(TimeFormatter.format(position));
				}
			}
			else if ("com.CyleRia.Elissa.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
				String nowPlayingText = intent.getStringExtra(
					"com.CyleRia.Elissa.extra.NOW_PLAYING_TEXT");
				
				// An empty text becomes the no-track string; a real text is blanked while the
				// service is stopped and the title does not already show no-track, matching the
				// Stopped case.
				if (nowPlayingText == null || nowPlayingText.length() == 0)
				{
					nowPlayingText = activity.getString(R.string.no_track);
				}
				else if (activity.audioService != null && activity.audioService.getState() ==
					PlayerState.Stopped &&
					activity.statusText != null && !activity.statusText.equals(
						activity.getString(R.string.no_track)))
				{
					nowPlayingText = "";
				}
				activity.setTrackTitle(nowPlayingText);
			}
			else if ("com.CyleRia.Elissa.broadcast.TRACK_CHANGED".equals(action))
			{
				// Track changes are picked up through the state broadcasts.
			}
			else if ("com.CyleRia.Elissa.broadcast.ERROR".equals(action))
			{
				String errorMessage = intent.getStringExtra("com.CyleRia.Elissa.extra.ERROR_MESSAGE");

				// A broadcast without a message leaves the current title as it is.
				if (errorMessage != null)
				{
					activity.setTrackTitle(errorMessage);
				}
			}
		}
	}
}
