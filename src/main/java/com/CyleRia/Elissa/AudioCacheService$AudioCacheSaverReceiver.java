/*
 * Handles the result broadcasts of the background cache saver for the owning AudioCacheService. A
 * save that succeeds, is cancelled or fails is reported on, ends the save in progress, and then
 * starts any load the service held back until that save was over.
 */
package com.CyleRia.Elissa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheSaverReceiver extends BroadcastReceiver {
	
	final AudioCacheService service;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		if ("com.CyleRia.Elissa.AudioCacheSaver.broadcast.SAVED".equals(action)) {
			String fn = intent.getStringExtra("com.CyleRia.Elissa.extra.FILENAME");
			// Only the file the service is saving right now counts; broadcasts for other names are
			// ignored.
			if (fn != null && fn.equals(service.savingFile)) {
				service.broadcastSaved(fn);
				service.saving = false;
				service.savingFile = "";
				// This finishes the save-before-load order that requestLoad sets up. For example,
				// with pendingSaveFile a.dat and a request for b.dat, the service saves a.dat
				// first, and this line starts loading b.dat once that save ends in any way.
				if (service.pendingLoadFile != null && service.pendingLoadFile.length() > 0) {
					service.startLoad(service.pendingLoadFile);
					service.pendingLoadFile = "";
				}
			}
		} else if ("com.CyleRia.Elissa.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
			String fn = intent.getStringExtra("com.CyleRia.Elissa.extra.FILENAME");
			if (fn != null && fn.equals(service.savingFile)) {
				service.broadcastCancelled(fn);
				service.saving = false;
				service.savingFile = "";
				if (service.pendingLoadFile != null && service.pendingLoadFile.length() > 0) {
					service.startLoad(service.pendingLoadFile);
					service.pendingLoadFile = "";
				}
			}
		} else if ("com.CyleRia.Elissa.AudioCacheSaver.broadcast.ERROR".equals(action)) {
			String fn = intent.getStringExtra("com.CyleRia.Elissa.extra.FILENAME");
			if (fn != null && fn.equals(service.savingFile)) {
				service.broadcastError();
				service.saving = false;
				service.savingFile = "";
				if (service.pendingLoadFile != null && service.pendingLoadFile.length() > 0) {
					service.startLoad(service.pendingLoadFile);
					service.pendingLoadFile = "";
				}
			}
		}
	}

	public AudioCacheService$AudioCacheSaverReceiver(AudioCacheService service) {
		super();
		this.service = service;
	}
	
	
	
}
