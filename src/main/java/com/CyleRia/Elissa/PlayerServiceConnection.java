package com.CyleRia.Elissa;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection implements ServiceConnection {
	final Audio136692 this$0;

	PlayerServiceConnection(Audio136692 audio) {
		this.this$0 = audio;
	}

	@Override
	public final void onServiceConnected(ComponentName className, IBinder service) {
		this.this$0.audioService = (AudioService) ((ServiceBinder) service).getService();
		this.this$0.serviceBound = true;
		this.this$0.updatePlaybackControls();
		Audio136692.isPositionTraceOn();
		if (this.this$0.audioService.getState() == PlayerState.Paused) {
			Audio136692.blinkCurrentTime(this.this$0);
		}
		if (this.this$0.playlist != null && this.this$0.audioService != null) {
			Playlist serviceList = this.this$0.audioService.getPlaylist();
			// If the service already holds a non-empty list, that list replaces the local one only
			// when the two match. Otherwise the local playlist is pushed to the service.
			if (serviceList != null && serviceList.size() != 0) {
				if (this.this$0.playlist.isSamePlaylist(serviceList)) {
					this.this$0.playlist = serviceList;
					this.this$0.audioService.applyPlaylist();
					this.this$0.audioService.setOptions(Audio136692.isCacheTraceOn());
					Audio136692.isCacheTraceOn();
					PlaylistAdapter adapter = (PlaylistAdapter) this.this$0.getListAdapter();
					if (adapter != null) {
						adapter.setPlaylist(serviceList);
					}
				}
			} else {
				this.this$0.audioService.setPlaylist(this.this$0.playlist);
				this.this$0.audioService.applyPlaylist();
				this.this$0.audioService.setOptions(Audio136692.isCacheTraceOn());
			}
			Audio136692.isCacheTraceOn();
			// pendingStart has an effect only when a local playlist exists.
			if (this.this$0.pendingStart) {
				Audio136692.playFirstTrack(this.this$0);
				Audio136692.clearPendingStart(this.this$0);
			}
		}
		Audio136692.updateModeIcons(this.this$0);
	}

	@Override
	public final void onServiceDisconnected(ComponentName componentName) {
		// Only the flag is cleared; audioService keeps its last reference.
		this.this$0.serviceBound = false;
	}
}
