/*
 * Binds the owner to the cache service. On connect it stores the service, sets bound and asks the
 * service to load the owner's cache file.
 */
package com.CyleRia.Elissa;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection4 implements ServiceConnection {

	final Audio137359 owner;
	CacheServiceConnection4(Audio137359 audio) {
	
		owner = audio;
		
	}
	
	public final void onServiceConnected(ComponentName name, IBinder service) {
	
		
		
		owner.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		owner.bound = true;
		// This must follow the assignment above, since it calls through the stored reference.
		owner.audioCacheService.requestLoad("Audio137359_cache.dat");
	}

	/**
	 * Clears bound.
	 */
	public final void onServiceDisconnected(ComponentName name) {

		owner.bound = false;
	}

}
