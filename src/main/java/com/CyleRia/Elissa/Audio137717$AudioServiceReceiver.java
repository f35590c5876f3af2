/*
 * Turns the audio service's broadcasts into updates on the owning activity: play/pause buttons,
 * seek bar, elapsed time, now-playing text and a list refresh. Every action is ignored unless the
 * activity's isPlayingPlaylist reports that the service holds the playlist shown on screen. The
 * activity registers this receiver in onStart and unregisters it in onStop. It reads and writes
 * the activity's package-private fields directly and checks each view for null, because onStop
 * clears seekBar and the time views are looked up lazily.
 */
package com.CyleRia.Elissa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Updates UI based on changes reported to us by the AudioService.
 */
public class Audio137717$AudioServiceReceiver extends BroadcastReceiver
{
	
	/**
	 * The activity whose views and fields this receiver drives; fixed at construction.
	 */
	final Audio137717 activity;
	
	public Audio137717$AudioServiceReceiver(Audio137717 activity)
	{
		this.activity = activity;
	}

	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		
		if (activity.isPlayingPlaylist())
		{
			if ("com.CyleRia.Elissa.broadcast.STATE_CHANGED".equals(action))
			{
				String stateName = intent.getStringExtra("com.CyleRia.Elissa.extra.STATE");
				intent.getIntExtra("com.CyleRia.Elissa.extra.PLAYER_TYPE", 0);
				// valueOf throws if the STATE extra is missing or names no PlayerState constant,
				// so every STATE_CHANGED sender must include a valid name.
				PlayerState state = PlayerState.valueOf(stateName);
				

				switch (state)
				{
				// Preparing resets progress to 0 and "0:00" so the previous track's position does
				// not linger while the new one buffers.
				case Preparing:
					// So we display the track title right away before any buffering:
					if (activity.audioService != null)
					{
						activity.setNowPlayingText(activity.audioService.getNowPlayingText());
					}
					activity.updatePlayPauseButtons(true);
					
					if (activity.progressTimer != null && activity.timeCurrentView != null)
					{
						// setVisibility runs after stopBlinking so the elapsed time ends up shown,
						// whatever phase the blink was in when it stopped.
						activity.progressTimer.stopBlinking();
						activity.timeCurrentView.setVisibility(View.VISIBLE);
					}
					
					if (activity.seekBar != null)
					{
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTimeText("0:00");
					break;
					
				case Playing:
					// updateSeekBar reloads max, position and duration from the service and, while
					// playing, schedules the once-a-second position updater.
					activity.updateSeekBar();
					activity.updatePlayPauseButtons(true);
					
					if (activity.progressTimer != null && activity.timeCurrentView != null)
					{
						activity.progressTimer.stopBlinking();
						activity.timeCurrentView.setVisibility(View.VISIBLE);
					}
					break;
					
				// A pause leaves the seek bar where it is and makes the elapsed time blink to mark
				// the paused state.
				case Paused:
					activity.updatePlayPauseButtons(false);
					
					if (activity.progressTimer != null)
					{
						activity.progressTimer.startBlinking();
					}
					break;
					
				case Stopped:
					// Stopped can arrive after onStop has set seekBar to null, so the view is
					// looked up again before it is reset.
					if (activity.seekBar == null)
					{
						activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
					}
					if (activity.seekBar != null)
					{
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTimeText("0:00");
					activity.updatePlayPauseButtons(false);
					
					if (activity.progressTimer != null && activity.timeCurrentView != null)
					{
						activity.progressTimer.stopBlinking();
						activity.timeCurrentView.setVisibility(View.VISIBLE);
					}
					// The text is blanked unless it already shows the no_track string; the check
					// uses exact string equality against the current resources.
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
					{
						activity.setNowPlayingText("");
					}
					break;
					
				default:
					break;
				} // end switch
				
				// Runs after every state change, including unknown states that fall to default, so
				// the rows are re-bound against the new player state.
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
					// The position uses the same units as the seek bar's max, which updateSeekBar
					// sets from getDuration; a missing extra counts as 0.
					int	seekPosition = intent.getIntExtra("com.CyleRia.Elissa.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(seekPosition);
					activity.setCurrentTimeText(TimeFormatter.format(seekPosition));
				}
			}
			else if ("com.CyleRia.Elissa.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
				String nowPlayingText = intent.getStringExtra("com.CyleRia.Elissa.extra.NOW_PLAYING_TEXT");
				// A missing or empty text becomes no_track. Non-empty text while the service is
				// Stopped is blanked unless no_track is already shown, which matches the Stopped
				// branch above.
				if (nowPlayingText == null || nowPlayingText.length() == 0)
				{
					nowPlayingText = activity.getString(R.string.no_track);
				}
				else
				{
					if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped)
					{
						if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
						{
							nowPlayingText = "";
						}
					}
				}
				activity.setNowPlayingText(nowPlayingText);				
			}
			else if ("com.CyleRia.Elissa.broadcast.TRACK_CHANGED".equals(action))
			{
				// Nothing to update for a track change.
			}
			else if ("com.CyleRia.Elissa.broadcast.ERROR".equals(action))
			{
				String errorMessage = intent.getStringExtra("com.CyleRia.Elissa.extra.ERROR_MESSAGE");
				// A null message leaves the current now-playing text in place.
				if (errorMessage != null)
				{
					activity.setNowPlayingText(errorMessage);
				}
			}
		}
	}
	
}
