/*
 * Reacts to playlist manager broadcasts on behalf of the Audio137355 activity given to the
 * constructor. A loaded or expanded playlist replaces the activity's playlist and keeps the user's
 * stored shuffle and repeat modes. It takes on the service's current index and state, is rebound
 * to the list and, when allowed, is handed to the service. A missing saved playlist starts an
 * expansion, and an expansion error stops the refresh spinner. The new playlist is read from the
 * manager's static current-playlist slot, not from the intent, so that slot must be filled before
 * the broadcast arrives.
 */
package com.CyleRia.Elissa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

public class Audio137355$PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio137355 activity;

    public Audio137355$PlaylistManagerReceiver(Audio137355 audio) {
        activity = audio;
    }

    @Override
    public void onReceive(Context context, Intent receivedIntent) {
        String action = receivedIntent.getAction();

        if ("com.CyleRia.Elissa.Audio137355.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before the playlist field is replaced. It is true when the service has no
            // playlist or holds the one this activity was showing, and only then is the new list
            // also pushed to the service below.
            boolean selectFirst = (activity.audioService != null) &&
                ((activity.audioService.getPlaylist() == null) ||
                (activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));
            // Modes come from the stored preferences first, so loading a playlist cannot undo the
            // user's last shuffle and repeat choice.
            RepeatMode rm = activity.getRepeatMode();
            PlaylistMode sm = activity.getPlaylistMode();
            Playlist newPlaylist = Audio137355_PlaylistManager.getCurrentPlaylist();

            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(rm);
                activity.playlist.setPlaylistMode(sm);
                // Carries the service's current index and player state over to the new list before
                // the adapter is bound to it.
                activity.applyServicePlaylist(activity.playlist);
                ListView lv = activity.getListView();
                activity.bindListAdapter(lv);
                activity.updateShuffleIndicator(activity.getPlaylistMode());
                activity.updateRepeatIndicator(activity.getRepeatMode());
                // Only the loaded branch saves here. The expanded branch skips saving because
                // expandPlaylist already asks the manager to save after expanding.
                activity.savePlaylist();

                if (selectFirst) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.applyPlaylist();
                }

                activity.updateSeekBar();

                // A paused service that holds this playlist gets the blinking time label again,
                // matching what a Paused state broadcast does.
                if (activity.audioService != null && activity.isPlayingPlaylist() &&
                    activity.audioService.getState() == PlayerState.Paused)
                {
                    if (activity.progressTimer != null) {
                        activity.progressTimer.startBlinking();
                    }
                }
            }
        } else if ("com.CyleRia.Elissa.Audio137355.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No usable saved playlist, so one is built from the resource arrays instead.
            activity.expandPlaylist();
        } else if ("com.CyleRia.Elissa.Audio137355.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean selectFirst = (activity.audioService != null) &&
                    ((activity.audioService.getPlaylist() == null) ||
                    (activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));
            RepeatMode rm = activity.getRepeatMode();
            PlaylistMode pm = activity.getPlaylistMode();
            Playlist newPlaylist = Audio137355_PlaylistManager.getCurrentPlaylist();

            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(rm);
                activity.playlist.setPlaylistMode(pm);
                activity.applyServicePlaylist(activity.playlist);
                ListView lv = activity.getListView();
                activity.bindListAdapter(lv);
                activity.updateShuffleIndicator(activity.getPlaylistMode());
                activity.updateRepeatIndicator(activity.getRepeatMode());

                if (selectFirst) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.applyPlaylist();
                }
            }

            // Runs whether or not a playlist was found, so a spinner started by expandPlaylist
            // stops here in every case.
            activity.hideProgressIndicator();
        } else if ("com.CyleRia.Elissa.Audio137355.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // Nothing to do once the playlist is saved.
        } else if ("com.CyleRia.Elissa.Audio137355.PlaylistManager.broadcast.ERROR".equals(action)) {
            String status = receivedIntent.getStringExtra("com.CyleRia.Elissa.PlaylistManager.extra.STATUS");

            if (status != null) {
                // The STATUS extra must name a PlaylistStatus constant. ERROR_EXPANDING is the
                // only status acted on, by stopping the spinner.
                PlaylistStatus ps = PlaylistStatus.valueOf(status);

                switch (ps) {
                case ERROR_EXPANDING:
                    activity.hideProgressIndicator();
                    break;

                default:
                    break;
                }
            }
        }
    }
}
