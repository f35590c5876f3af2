package com.CyleRia.Elissa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Represents the receiver that processes broadcasts from the audio service.
 */
public class Audio137600$AudioServiceReceiver extends
	BroadcastReceiver {

	/** Our parent activity. */
	final Audio137600 activity;

	/**
	 * Initializes this object.
	 *
	 * @param theActivity  Our parent activity.
	 */
	public Audio137600$AudioServiceReceiver(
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
		// Every broadcast is ignored unless the service holds our playlist, so another playlist's
		// playback never changes this screen. This also means activity.audioService is non-null in
		// the branches below.
		boolean isPlayingPlaylist = activity.isPlayingPlaylist();
		if (isPlayingPlaylist) {
			if ("com.CyleRia.Elissa.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent.getStringExtra("com.CyleRia.Elissa.extra.STATE");
				intent.getIntExtra("com.CyleRia.Elissa.extra.PLAYER_TYPE", 0);
				// valueOf throws NullPointerException when the STATE extra is missing, and
				// IllegalArgumentException for an unknown name.
				PlayerState playerState = PlayerState.valueOf(state);
				switch (playerState) {
					// Preparing shows pause, starts the updates, and resets progress to 0:00
					// before the track has a position.
					case Preparing:
						if (this.activity.audioService != null) {
							activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
						}
						activity.updatePlayPauseButtons(true);
						activity.stopTimeBlink();
						if (this.activity.seekBar != null) {
							this.activity.seekBar.setProgress(0);
						}
						this.activity.setTimeCurrent("0:00");
						break;
					case Playing:
						this.activity.updateSeekBar();
						this.activity.updatePlayPauseButtons(true);
						activity.stopTimeBlink();
						break;
					case Paused:
						activity.updatePlayPauseButtons(false);
						activity.startTimeBlink();
						break;
					case Stopped:
						activity.resetProgress();
						activity.updatePlayPauseButtons(false);
						activity.stopTimeBlink();
						// On stop the title is cleared, unless it is the default no_track text.
						if (this.activity.statusText != null) {
							if (!this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
								activity.setTrackTitle("");
							}
						}
						break;
					default:
						break;
				}

				// The audio service has changed state, so refresh the list.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				// The list is redrawn on every state change, so the rows match the service.
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.CyleRia.Elissa.broadcast.POSITION_CHANGED".equals(action)) {
				// Playback position changed. Update the readout.
				if (this.activity.seekBar != null) {
					// Skipped while the seek bar reference is null, as it is after onStop. A
					// missing extra means 0.
					int seekPosition = intent.getIntExtra("com.CyleRia.Elissa.extra.SEEK_POSITION", 0);
					this.activity.seekBar.setProgress(seekPosition);
					this.activity.setTimeCurrent(TimeFormatter.format(seekPosition));
				}
			} else if ("com.CyleRia.Elissa.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				// Audio service has a new or revised title for "Now playing".
				String title = intent.getStringExtra("com.CyleRia.Elissa.extra.NOW_PLAYING_TEXT");
				// An empty title becomes no_track. While the service is stopped, a non-default
				// title is replaced by "" instead of showing stale text.
				if (title == null || title.length() == 0) {
					// Set to the default track title of the app.
					title = this.activity.getString(R.string.no_track);
				} else if (this.activity.audioService != null) {
					// Clear the title once playback has stopped.
					PlayerState state = this.activity.audioService.getState();
					if (state == PlayerState.Stopped &&
						this.activity.statusText != null &&
						!this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
						title = "";
					}
				}
				activity.setTrackTitle(title);
			} else if ("com.CyleRia.Elissa.broadcast.TRACK_CHANGED".equals(action)) {
				// Player is transitioning to a new track.
			} else if ("com.CyleRia.Elissa.broadcast.ERROR".equals(action)) {
				// An error occurred. Obtain and display the error message
				// sent by the audio service.
				String errorMessage = intent.getStringExtra(
						"com.CyleRia.Elissa.extra.ERROR_MESSAGE");

				// Display the error message.
				if (errorMessage != null) {
					// The error replaces the title until the next title change.
					activity.setTrackTitle(errorMessage);
				}
			}
		}
	}
}
