/*
 * Handles the result broadcasts of the background cache loader for the owning AudioCacheService,
 * and writes the outcome straight into that service's shared loading fields. A result counts only
 * when its file name matches the service's loadingFile. On a successful load, the received cache
 * map replaces the service's cache, and that file becomes the one later saves go back to.
 */
package com.CyleRia.Elissa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver {

	final AudioCacheService service;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		if ("com.CyleRia.Elissa.AudioCacheLoader.broadcast.LOADED".equals(action)) {
			String fn = intent.getStringExtra("com.CyleRia.Elissa.extra.FILENAME");
			// A result for any other file name is stale and is ignored, so a load that has been
			// superseded cannot replace the current cache.
			if (fn != null && fn.equals(service.loadingFile)) {
				// The service's requestLoad and onDestroy save the cache back to this file name.
				service.pendingSaveFile = fn;
				service.cache = (AudioCacheMap)intent.getParcelableExtra("com.CyleRia.Elissa.extra.AUDIO_CACHE");
				if (fn.equals(service.pendingLoadFile)) { //don't force a reload
					service.pendingLoadFile = "";
				}
				service.cache.setListener(new CacheChangeListener(service));
				service.broadcastLoaded(fn);
				service.loading = false;
				service.loadingFile = "";
			}
		} else if ("com.CyleRia.Elissa.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
			String fn = intent.getStringExtra("com.CyleRia.Elissa.extra.FILENAME");
			if (fn != null && fn.equals(service.loadingFile)) {
				service.broadcastCancelled(fn);
				service.loading = false;
				service.loadingFile = "";
			}
		} else if ("com.CyleRia.Elissa.AudioCacheLoader.broadcast.ERROR".equals(action)) {
			String fn = intent.getStringExtra("com.CyleRia.Elissa.extra.FILENAME");
			if (fn != null && fn.equals(service.loadingFile)) {
				service.broadcastError();
				service.loading = false;
				service.loadingFile = "";
			}
		}
	}

	public AudioCacheService$AudioCacheLoaderReceiver(AudioCacheService service) {
		super();
		this.service = service;
	}
	
}
