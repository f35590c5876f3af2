/*
 * Turns the playback service's broadcasts into updates of the audio activity's controls, reading
 * and writing the activity's package-private fields directly. The activity creates it with itself
 * in onStart, registers it for state, position, now-playing text, track and error actions, and
 * unregisters it in onStop. A broadcast is ignored unless the service is playing the same playlist
 * the activity shows. State changes set the play/pause buttons, seek bar, time text and blinking,
 * then redraw the list rows; position changes move the seek bar; text and error changes go to the
 * track title.
 */
package com.CyleRia.Elissa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio136692$AudioServiceReceiver extends BroadcastReceiver {
    final Audio136692 activity;

    public Audio136692$AudioServiceReceiver(Audio136692 audio136692) {
        this.activity = audio136692;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int playerType;
        String action = intent.getAction();
        // Checked before the action is examined, so even ERROR messages are dropped while no
        // service is bound or it plays some other playlist.
        if (this.activity.isPlayingPlaylist()) {
            if ("com.CyleRia.Elissa.broadcast.STATE_CHANGED".equals(action)) {
                String stateStr = intent.getStringExtra("com.CyleRia.Elissa.extra.STATE");
                playerType = intent.getIntExtra("com.CyleRia.Elissa.extra.PLAYER_TYPE", 0);
                // Enum valueOf throws IllegalArgumentException for a name that is not a
                // PlayerState, and NullPointerException when the STATE extra is missing.
                switch (PlayerState.valueOf(stateStr)) {
                    // A new track is being prepared: its title is taken from the service, the
                    // pause button is shown and the position is put back to 0 so the previous
                    // track's progress does not linger.
                    case Preparing:
                        if (this.activity.audioService != null) {
                            this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
                        }
                        Audio136692.callUpdatePlayPauseButtons(this.activity, true);
                        // Stops any blinking left from a pause and forces the time view visible,
                        // so the time is not left hidden in the off phase of a blink.
                        if (!(this.activity.progressTimer == null || this.activity.currentTimeView == null)) {
                            this.activity.progressTimer.stopBlinking();
                            this.activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        if (this.activity.seekBar != null) {
                            this.activity.seekBar.setProgress(0);
                        }
                        this.activity.setCurrentTimeText("0:00");
                        break;
                    case Playing:
                        Audio136692.isPlaybackTraceOn();
                        // Re-reads duration and position from the service, and starts the periodic
                        // position refresh now that playback is running.
                        this.activity.updatePlaybackControls();
                        Audio136692.callUpdatePlayPauseButtons(this.activity, true);
                        if (!(this.activity.progressTimer == null || this.activity.currentTimeView == null)) {
                            this.activity.progressTimer.stopBlinking();
                            this.activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        break;
                    case Paused:
                        // Shows the play button and starts blinking the current time as the paused
                        // indicator; the seek position is left as it is.
                        Audio136692.callUpdatePlayPauseButtons(this.activity, false);
                        if (this.activity.progressTimer != null) {
                            this.activity.progressTimer.startBlinking();
                        }
                        break;
                    case Stopped:
                        // onStop clears the activity's seekBar field, so it is looked up again
                        // here before the position is reset to zero.
                        if (this.activity.seekBar == null) {
                            this.activity.seekBar = (SeekBar) this.activity.findViewById(R.id.seekbar);
                        }
                        if (this.activity.seekBar != null) {
                            this.activity.seekBar.setProgress(0);
                        }
                        this.activity.setCurrentTimeText("0:00");
                        Audio136692.callUpdatePlayPauseButtons(this.activity, false);
                        if (!(this.activity.progressTimer == null || this.activity.currentTimeView == null)) {
                            this.activity.progressTimer.stopBlinking();
                            this.activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        // Clears the title unless it is unset or already the no-track text, so
                        // that placeholder stays after a stop.
                        if (!(this.activity.statusText == null || this.activity.statusText.equals(this.activity.getString(R.string.no_track)))) {
                            this.activity.setTrackTitle("");
                        }
                        break;
                    default:
                        break;
                }
                // Rows are redrawn after every state change so the list can mark the current track
                // with its new state.
                BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.CyleRia.Elissa.broadcast.POSITION_CHANGED".equals(action)) {
                // With no seek bar looked up yet, the position is dropped; the next
                // updatePlaybackControls call reads the position from the service instead.
                if (this.activity.seekBar != null) {
                    int position = intent.getIntExtra("com.CyleRia.Elissa.extra.SEEK_POSITION", 0);
                    this.activity.seekBar.setProgress(position);
                    this.activity.setCurrentTimeText(Audio136692.formatTime(position));
                } else {
                    Audio136692.isPositionTraceOn();
                }
            } else if ("com.CyleRia.Elissa.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                Audio136692.isNowPlayingTraceOn();
                String nowPlaying = intent.getStringExtra("com.CyleRia.Elissa.extra.NOW_PLAYING_TEXT");
                // An empty or missing text becomes the no-track placeholder. A real text is
                // blanked only when the service reports Stopped and the title shows something
                // other than the placeholder; e.g. "Song A" arriving while stopped, with "Song A"
                // as the title, sets the title to "".
                if (nowPlaying == null || nowPlaying.length() == 0) {
                    nowPlaying = this.activity.getString(R.string.no_track);
                } else if (!(this.activity.audioService == null || this.activity.audioService.getState() != PlayerState.Stopped || this.activity.statusText == null || this.activity.statusText.equals(this.activity.getString(R.string.no_track)))) {
                    nowPlaying = "";
                }
                this.activity.setTrackTitle(nowPlaying);
            } else if ("com.CyleRia.Elissa.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.CyleRia.Elissa.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.CyleRia.Elissa.extra.ERROR_MESSAGE");
                // A null message leaves the current title untouched.
                if (errorMessage != null) {
                    this.activity.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
