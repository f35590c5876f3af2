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
		this.this$0.refreshPlayerState();
		Audio136692.access$4000();
		if (this.this$0.audioService.getState() == PlayerState.Paused) {
			Audio136692.access$6800(this.this$0);
		}
		if (this.this$0.playlist != null && this.this$0.audioService != null) {
			Playlist serviceList = this.this$0.audioService.getPlaylist();
			// If the service already holds a non-empty list, that list replaces the local one only
			// when the two match. Otherwise the local playlist is pushed to the service.
			if (serviceList != null && serviceList.size() != 0) {
				if (this.this$0.playlist.matches(serviceList)) {
					this.this$0.playlist = serviceList;
					this.this$0.audioService.preparePlaylist();
					this.this$0.audioService.applyMode(Audio136692.access$4800());
					Audio136692.access$4800();
					PlaylistAdapter adapter = (PlaylistAdapter) this.this$0.getListAdapter();
					if (adapter != null) {
						adapter.setPlaylist(serviceList);
					}
				}
			} else {
				this.this$0.audioService.setPlaylist(this.this$0.playlist);
				this.this$0.audioService.preparePlaylist();
				this.this$0.audioService.applyMode(Audio136692.access$4800());
			}
			Audio136692.access$4800();
			// playOnConnect has an effect only when a local playlist exists.
			if (this.this$0.playOnConnect) {
				Audio136692.access$7600(this.this$0);
				Audio136692.access$7700(this.this$0);
			}
		}
		Audio136692.access$7100(this.this$0);
	}

	@Override
	public final void onServiceDisconnected(ComponentName componentName) {
		// Only the flag is cleared; audioService keeps its last reference.
		this.this$0.serviceBound = false;
	}
}
