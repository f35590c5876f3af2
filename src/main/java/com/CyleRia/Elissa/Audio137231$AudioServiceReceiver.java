/*
 * Mirrors audio-service broadcasts onto the playlist screen's controls. Every intent is ignored
 * unless isPlayingPlaylist reports that the service holds this screen's own playlist. State
 * changes set the play/pause buttons, the seek bar, the elapsed-time blinking and the title, and
 * then ask the list adapter to redraw. Position changes move the seek bar and the time text, and
 * now-playing text and error messages replace the title. The receiver reads and writes the
 * activity's package-visible fields directly. The activity registers it in onStart and removes it
 * in onStop.
 */
package com.CyleRia.Elissa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio137231$AudioServiceReceiver extends BroadcastReceiver {
	final Audio137231 activity;

	public Audio137231$AudioServiceReceiver(Audio137231 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Broadcasts about another playlist are dropped here. So are broadcasts that arrive before
		// the service is bound, because isPlayingPlaylist needs both the service and the playlist.
		if (this.activity.isPlayingPlaylist()) {
			if ("com.CyleRia.Elissa.broadcast.STATE_CHANGED".equals(action)) {
				String stateString = intent.getStringExtra("com.CyleRia.Elissa.extra.STATE");
				intent.getIntExtra("com.CyleRia.Elissa.extra.PLAYER_TYPE", 0);
				// Enum.valueOf throws IllegalArgumentException if the extra names no PlayerState
				// constant, and NullPointerException if the extra is missing.
				switch (PlayerState.valueOf(stateString)) {
				// Preparing counts as playing for the buttons, and the time display restarts at
				// 0:00 for the new track.
				case Preparing:
					if (this.activity.audioService != null) {
						this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
					}
					this.activity.updatePlayPauseButtons(true);
					this.activity.stopTimeBlink();
					if (this.activity.seekBar != null) {
						this.activity.seekBar.setProgress(0);
					}
					this.activity.setCurrentTime("0:00");
					break;
				case Stopped:
					this.activity.resetSeekBar();
					this.activity.updatePlayPauseButtons(false);
					this.activity.stopTimeBlink();
					// On stop the title is blanked unless it already shows the no-track string.
					// statusText holds whatever setTrackTitle last wrote.
					if ((this.activity.statusText != null)
							&& (!this.activity.statusText.equals(this.activity.getString(R.string.no_track)))) {
						this.activity.setTrackTitle("");
					}
					break;
				case Playing:
					this.activity.updateSeekBar();
					this.activity.updatePlayPauseButtons(true);
					this.activity.stopTimeBlink();
					break;
				case Paused:
					this.activity.updatePlayPauseButtons(false);
					this.activity.startTimeBlink();
					break;
				default:
					break;
				}
				// The redraw runs after every state-change broadcast, including states the switch
				// does not handle.
				BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.CyleRia.Elissa.broadcast.POSITION_CHANGED".equals(action)) {
				if (this.activity.seekBar != null) {
					int position = intent.getIntExtra("com.CyleRia.Elissa.extra.SEEK_POSITION", 0);
					this.activity.seekBar.setProgress(position);
					// The position uses the same unit as the seek bar's max, which updateSeekBar
					// sets from the service's getDuration.
					this.activity.setCurrentTime(TimeFormatter.format(position));
				}
			} else if ("com.CyleRia.Elissa.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String trackTitle = intent.getStringExtra("com.CyleRia.Elissa.extra.NOW_PLAYING_TEXT");
				// A null or empty title falls back to the no-track string. A non-empty title is
				// blanked instead when the service is stopped and the current title is not the
				// no-track string, matching the Stopped branch above.
				if ((trackTitle == null) || (trackTitle.length() == 0)) {
					trackTitle = this.activity.getString(R.string.no_track);
				} else if ((this.activity.audioService != null)
						&& (this.activity.audioService.getState() == PlayerState.Stopped)) {
					if ((this.activity.statusText != null)
							&& (!this.activity.statusText.equals(this.activity.getString(R.string.no_track)))) {
						trackTitle = "";
					}
				}
				this.activity.setTrackTitle(trackTitle);
			} else if ("com.CyleRia.Elissa.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("com.CyleRia.Elissa.broadcast.ERROR".equals(action)) {
				String msg = intent.getStringExtra("com.CyleRia.Elissa.extra.ERROR_MESSAGE");
				// A missing message leaves the current title unchanged.
				if (msg != null) {
					this.activity.setTrackTitle(msg);
				}
			}
		}

	}
}
