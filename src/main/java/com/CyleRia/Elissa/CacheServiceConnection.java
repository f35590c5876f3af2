package com.CyleRia.Elissa;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection implements ServiceConnection {
	final Audio136692 this$0;

	CacheServiceConnection(Audio136692 audio) {
		this.this$0 = audio;
	}

	@Override
	public final void onServiceConnected(ComponentName className, IBinder service) {
		ServiceBinder serviceBinder = (ServiceBinder) service;
		// The binder has to be a ServiceBinder; any other type throws ClassCastException.
		this.this$0.cacheService = (AudioCacheService) serviceBinder.getService();
		this.this$0.cacheServiceBound = true;
		// Loading is requested right after binding, from the fixed file Audio136692_cache.dat.
		this.this$0.cacheService.requestLoad("Audio136692_cache.dat");
		Audio136692.isCacheTraceOn();
	}

	@Override
	public final void onServiceDisconnected(ComponentName componentName) {
		this.this$0.cacheServiceBound = false;
		Audio136692.clearPlaylistLoader(this.this$0);
		Audio136692.isCacheTraceOn();
	}
}
