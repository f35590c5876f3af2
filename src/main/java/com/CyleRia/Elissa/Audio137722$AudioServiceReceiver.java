/*
 * Turns the audio service's broadcasts into updates of the activity's title, seek bar, time label,
 * play and pause buttons and list rows. Each action is matched by its string, and state names
 * become PlayerState values that choose which controls change and whether the time blinks. All of
 * it is skipped unless the activity's playlist is the one the service holds. The activity comes
 * from the constructor and is used on every broadcast, so it must not be null.
 */
package com.CyleRia.Elissa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Updates the activity's playback controls
 *
 */
public class Audio137722$AudioServiceReceiver extends BroadcastReceiver {

	final Audio137722 activity;

	/**
	 * Listens to broadcasts about player status changes.
	 * 
	 * @param container
	 *           activity to update
	 */
	public Audio137722$AudioServiceReceiver(Audio137722 container) {
		this.activity = container;
	}

	/**
	 * @param context
	 * @param intent
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// only react while this activity's playlist is the one the service is playing
		if (this.activity.isPlayingThisPlaylist()) {
			String newStatus;
			if ("com.CyleRia.Elissa.broadcast.STATE_CHANGED".equals(action)) {
				newStatus = intent.getStringExtra("com.CyleRia.Elissa.extra.STATE");
				int t_playerId = intent.getIntExtra("com.CyleRia.Elissa.extra.PLAYER_TYPE", 0);
				// The STATE extra must be a PlayerState constant name: Enum.valueOf throws
				// IllegalArgumentException for any other string and NullPointerException when the
				// extra is missing.
				PlayerState newState = PlayerState.valueOf(newStatus);
				switch (newState) {
					case Preparing:
						// Preparing takes the title from the service when one is bound, shows the
						// pause button, stops blinking and puts the seek bar and time label back
						// to zero.
						if (this.activity.audioService != null) {
							this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
						}
						this.activity.updatePlayPauseButtons(true);
						this.activity.stopTimeBlink();
						if (this.activity.seekBar != null) {
							this.activity.seekBar.setProgress(0);
						}
						this.activity.setCurrentTimeText("0:00");
						break;
					case Playing:
						this.activity.refreshPlaybackControls();
						this.activity.updatePlayPauseButtons(true);
						this.activity.stopTimeBlink();
						break;
					// Paused starts the time blinking; every other handled state stops it.
					case Paused:
						this.activity.updatePlayPauseButtons(false);
						this.activity.startTimeBlink();
						break;
					case Stopped:
						this.activity.resetSeekBar();
						this.activity.updatePlayPauseButtons(false);
						this.activity.stopTimeBlink();
						if (this.activity.statusText != null) {
							// Stopped blanks the title unless it already shows the no-track text:
							// a title "Song" becomes "", the no-track text stays, and a null title
							// is left alone.
							String noSong = this.activity.getString(R.string.no_track);
							if (!this.activity.statusText.equals(noSong)) {
								this.activity.setTrackTitle("");
							}
						}
						break;
					default:
						break;
				}
				// Runs after every STATE_CHANGED, including states the switch ignores, so the rows
				// are redrawn for any state change.
				BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			else if ("com.CyleRia.Elissa.broadcast.POSITION_CHANGED".equals(action)) {
				if (this.activity.seekBar != null) {
					// The position goes straight to the seek bar, whose maximum
					// refreshPlaybackControls sets to the service's duration, so both use the same
					// units; a missing extra gives 0.
					int seekPosition = intent.getIntExtra("com.CyleRia.Elissa.extra.SEEK_POSITION", 0);
					this.activity.seekBar.setProgress(seekPosition);
					String current = TimeFormatter.format(seekPosition);
					this.activity.setCurrentTimeText(current);
				}
			}
			else if ("com.CyleRia.Elissa.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				newStatus = intent.getStringExtra("com.CyleRia.Elissa.extra.NOW_PLAYING_TEXT");
				// A null or empty text shows the no-track string; a non-empty text is replaced by
				// "" when the service is stopped and the current title is not the no-track string,
				// so "Song" arriving while stopped blanks the title.
				if ((newStatus == null) || (newStatus.length() == 0)) {
					newStatus = this.activity.getString(R.string.no_track);
				}
				else if (this.activity.audioService != null) {
					PlayerState playerState = this.activity.audioService.getState();
					if (playerState == PlayerState.Stopped) {
						String t_noTrackString = this.activity.getString(R.string.no_track);
						if ((this.activity.statusText != null) && (!this.activity.statusText.equals(t_noTrackString))) {
							newStatus = "";
						}
					}
				}
				this.activity.setTrackTitle(newStatus);
			}
			else if ("com.CyleRia.Elissa.broadcast.TRACK_CHANGED".equals(action)) {
				// nothing to update
			}
			else if ("com.CyleRia.Elissa.broadcast.ERROR".equals(action)) {
				// An error message takes the title slot; a missing message changes nothing.
				String errorMessage = intent.getStringExtra("com.CyleRia.Elissa.extra.ERROR_MESSAGE");
				if (errorMessage != null) {
					this.activity.setTrackTitle(errorMessage);
				}
			}
		}
	}
}
