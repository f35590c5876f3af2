/*
 * Handles binding to the audio player service. On connect, it stores the service on the activity,
 * refreshes the controls and starts the time blink if playback is paused. It then reconciles the
 * activity's playlist with the service's, runs any pending start and updates the mode icons.
 */
package com.CyleRia.Elissa;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection implements ServiceConnection {
	final Audio136692 activity;

	PlayerServiceConnection(Audio136692 audio) {
		this.activity = audio;
	}

	@Override
	public final void onServiceConnected(ComponentName className, IBinder service) {
		this.activity.audioService = (AudioService) ((ServiceBinder) service).getService();
		this.activity.serviceBound = true;
		this.activity.updatePlaybackControls();
		Audio136692.isPositionTraceOn();
		// While paused, the current-time label starts blinking.
		if (this.activity.audioService.getState() == PlayerState.Paused) {
			Audio136692.blinkCurrentTime(this.activity);
		}
		if (this.activity.playlist != null && this.activity.audioService != null) {
			Playlist serviceList = this.activity.audioService.getPlaylist();
			// If the service already holds a non-empty playlist that matches the local one, the
			// activity adopts the service's instance and points the adapter at it. A matching but
			// different playlist is left alone on both sides.
			if (serviceList != null && serviceList.size() != 0) {
				if (this.activity.playlist.isSamePlaylist(serviceList)) {
					this.activity.playlist = serviceList;
					this.activity.audioService.applyPlaylist();
					this.activity.audioService.setOptions(Audio136692.isCacheTraceOn());
					Audio136692.isCacheTraceOn();
					PlaylistAdapter adapter = (PlaylistAdapter) this.activity.getListAdapter();
					if (adapter != null) {
						adapter.setPlaylist(serviceList);
					}
				}
			} else {
				// The service has no playlist or an empty one, so the local playlist is pushed
				// into it.
				this.activity.audioService.setPlaylist(this.activity.playlist);
				this.activity.audioService.applyPlaylist();
				this.activity.audioService.setOptions(Audio136692.isCacheTraceOn());
			}
			Audio136692.isCacheTraceOn();
			// pendingStart has an effect only when a local playlist exists.
			if (this.activity.pendingStart) {
				// The first track is played, and only then is the pending flag cleared, so the
				// start happens once.
				Audio136692.playFirstTrack(this.activity);
				Audio136692.clearPendingStart(this.activity);
			}
		}
		// This runs on every connect, whether or not a playlist exists.
		Audio136692.updateModeIcons(this.activity);
	}

	@Override
	public final void onServiceDisconnected(ComponentName componentName) {
		this.activity.serviceBound = false;
	}
}
