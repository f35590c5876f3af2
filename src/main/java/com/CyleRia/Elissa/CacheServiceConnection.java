/*
 * Tracks the binding to the cache service. On connect it stores the service on the activity, marks
 * it bound and asks it to load the activity's cache file. On disconnect it clears the flag and the
 * playlist loader.
 */
package com.CyleRia.Elissa;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection implements ServiceConnection {
	final Audio136692 activity;

	CacheServiceConnection(Audio136692 audio) {
		this.activity = audio;
	}

	@Override
	public final void onServiceConnected(ComponentName className, IBinder service) {
		// The binder must be a ServiceBinder, or this cast throws ClassCastException.
		ServiceBinder serviceBinder = (ServiceBinder) service;
		this.activity.cacheService = (AudioCacheService) serviceBinder.getService();
		this.activity.cacheServiceBound = true;
		// The load is requested only after cacheService and cacheServiceBound are set, so the
		// activity's state is complete when loading starts.
		this.activity.cacheService.requestLoad("Audio136692_cache.dat");
		Audio136692.isCacheTraceOn();
	}

	@Override
	public final void onServiceDisconnected(ComponentName componentName) {
		this.activity.cacheServiceBound = false;
		Audio136692.clearPlaylistLoader(this.activity);
		Audio136692.isCacheTraceOn();
	}
}
