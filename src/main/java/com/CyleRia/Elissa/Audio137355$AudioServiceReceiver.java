/*
 * Updates the owning activity when playback broadcasts arrive. Each broadcast is dropped unless
 * the service holds the activity's own playlist. Otherwise state changes drive the title, the play
 * and pause buttons, the seek bar, the time label and its blinking, and then the list is redrawn.
 * Position, now-playing text and error broadcasts update only the seek bar, the time label or the
 * title. The receiver keeps no state of its own: every change goes through the Audio137355
 * instance given to the constructor, which registers this receiver in onStart and unregisters it
 * in onStop.
 */
package com.CyleRia.Elissa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio137355$AudioServiceReceiver extends BroadcastReceiver {
    final Audio137355 activity;

    public Audio137355$AudioServiceReceiver(Audio137355 audio137355) {
        activity = audio137355;
    }

    @Override
    public void onReceive(Context context, Intent receivedIntent) {
        String action = receivedIntent.getAction();

        // Checked before the action is matched, so every broadcast is ignored while the service
        // plays some other playlist, including text and error broadcasts.
        if (!activity.isPlayingPlaylist()) {
            return;
        }
        
        if ("com.CyleRia.Elissa.broadcast.STATE_CHANGED".equals(action)) {
            String state = receivedIntent.getStringExtra("com.CyleRia.Elissa.extra.STATE");
            receivedIntent.getIntExtra("com.CyleRia.Elissa.extra.PLAYER_TYPE", 0);

            // The STATE extra must hold the exact name of a PlayerState constant, because
            // Enum.valueOf rejects null or unknown names with an exception.
            switch (PlayerState.valueOf(state)) {
            case Preparing:
                if (activity.audioService != null) {
                    activity.setTrackTitle(activity.audioService.getNowPlayingText());
                }

                activity.updatePlayPauseButtons(true);
                activity.stopTimeBlink();

                if (activity.seekBar != null) {
                    activity.seekBar.setProgress(0);
                }

                activity.setTimeCurrent("0:00");
                break;

            case Stopped:
                activity.resetSeekBar();
                activity.updatePlayPauseButtons(false);
                activity.stopTimeBlink();

                // The title is blanked on stop unless it already reads no_track, so an existing
                // no-track message stays on screen.
                if (activity.statusText != null
                        && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                    activity.setTrackTitle("");
                }
                break;

            case Playing:
                activity.updateSeekBar();
                activity.updatePlayPauseButtons(true);
                activity.stopTimeBlink();
                break;

            // Paused is the only state that starts the time label blinking; Preparing, Stopped and
            // Playing all stop it.
            case Paused:
                activity.updatePlayPauseButtons(false);

                if (activity.progressTimer != null) {
                    activity.progressTimer.startBlinking();
                }
                break;

            default:
                break;
            }

            // The list is redrawn after every state broadcast so that rows can show the new state.
            // The cast requires the list adapter to extend BaseAdapter.
            BaseAdapter ad = (BaseAdapter) activity.getListAdapter();

            if (ad != null) {
                ad.notifyDataSetChanged();
            }
        } else if ("com.CyleRia.Elissa.broadcast.POSITION_CHANGED".equals(action)) {
            if (activity.seekBar != null) {
                // The same value sets the seek bar progress and is formatted for the label, so the
                // bar and the label share one time unit.
                int seekPosition = receivedIntent.getIntExtra("com.CyleRia.Elissa.extra.SEEK_POSITION", 0);
                activity.seekBar.setProgress(seekPosition);
                activity.setTimeCurrent(TimeFormatter.format(seekPosition));
            }
        } else if ("com.CyleRia.Elissa.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            String statusText = receivedIntent.getStringExtra("com.CyleRia.Elissa.extra.NOW_PLAYING_TEXT");

            // Missing or empty text shows the no_track string. Otherwise, while the service is
            // stopped and the title holds something other than no_track, the title is cleared
            // instead of showing the new text.
            if (statusText == null || statusText.length() == 0) {
                statusText = activity.getString(R.string.no_track);
            } else if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped &&
                activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
            {
                statusText = "";
            }

            activity.setTrackTitle(statusText);
        } else if ("com.CyleRia.Elissa.broadcast.TRACK_CHANGED".equals(action)) {
            // Nothing to update on a track change.
        } else if ("com.CyleRia.Elissa.broadcast.ERROR".equals(action)) {
            String errorText = receivedIntent.getStringExtra("com.CyleRia.Elissa.extra.ERROR_MESSAGE");

            if (errorText != null) {
                activity.setTrackTitle(errorText);
            }
        }
    }
}
