/*
 * Copies the file downloader's progress broadcasts into the service's cache map and sends them on
 * again under the cache's own actions. Every branch first checks that the URI is non-empty and
 * already has an entry in the cache, so results for unknown items change nothing. A cancellation
 * only updates the status, while an error also sends an error broadcast.
 */
package com.CyleRia.Elissa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver {
	final AudioCacheService service;
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.CyleRia.Elissa.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
    		String uri = intent.getStringExtra("com.CyleRia.Elissa.extra.FROM_URI");
    		if (uri != null && uri.length() > 0 && service.cache.hasItem(uri)) {
    			String path = intent.getStringExtra("com.CyleRia.Elissa.extra.TO_PATH");
    			service.cache.setStatus(uri, CacheState.DOWNLOADING);
    			service.broadcastDownloading(uri, path);
    		}
    	}
		if ("com.CyleRia.Elissa.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
    		String uri = intent.getStringExtra("com.CyleRia.Elissa.extra.FROM_URI");
    		if (uri != null && uri.length() > 0 && service.cache.hasItem(uri)) {
    			String path = intent.getStringExtra("com.CyleRia.Elissa.extra.TO_PATH");
    			// Marking the item cached lets a later download request with overwrite off reuse
    			// the file instead of fetching it again.
    			service.cache.setCached(uri, true);
    			service.cache.setStatus(uri, CacheState.DOWNLOADED);
    			// The autoplay flag that download() put on the request comes back with the result
    			// and is passed on, so listeners can decide whether to play.
    			boolean playAfterDownload = intent.getBooleanExtra("com.CyleRia.Elissa.extra.AUTOPLAY", false);
    			service.broadcastDownloaded(uri, path, playAfterDownload);
    		}
    	} else if ("com.CyleRia.Elissa.FileDownloader.broadcast.CANCELLED".equals(action)) {
    		String uri = intent.getStringExtra("com.CyleRia.Elissa.extra.FROM_URI");
    		if (uri != null && uri.length() > 0 && service.cache.hasItem(uri)) {
    			service.cache.setStatus(uri, CacheState.CANCELLED);
    		}
    	} else if ("com.CyleRia.Elissa.FileDownloader.broadcast.ERROR".equals(action)) {
    		String uri = intent.getStringExtra("com.CyleRia.Elissa.extra.FROM_URI");
    		if (uri != null && uri.length() > 0 && service.cache.hasItem(uri)) {
    			service.cache.setStatus(uri, CacheState.ERROR);
    			String err = intent.getStringExtra("com.CyleRia.Elissa.extra.ERROR_MESSAGE");
    			// A non-empty message from the downloader is forwarded; without one, a generic
    			// error is sent instead.
    			if (err != null && err.length() > 0) {
    				service.broadcastFileError(err);
    			} else {
    				service.broadcastError();
    			}
    		}
    	}
	}
	public AudioCacheService$FileDownloaderReceiver(AudioCacheService service) {
		super();
		this.service = service;
	}
}
