/*
 * Stores the AudioCacheService bound for its Audio137355 screen, sets bindingPending and asks the
 * service to load the screen's saved cache file, "Audio137355_cache.dat"; a lost connection only
 * clears bindingPending.
 */
package com.CyleRia.Elissa;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioCacheServiceConnection implements ServiceConnection {

	final Audio137355 owner;

	AudioCacheServiceConnection(Audio137355 audio) {
		owner = audio;
	}

	public final void onServiceConnected(ComponentName name, IBinder service) {
		owner.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		owner.bindingPending = true;
		owner.audioCacheService.requestLoad("Audio137355_cache.dat");
	}

	public final void onServiceDisconnected(ComponentName name) {
		owner.bindingPending = false;
	}
}
