package com.CyleRia.Elissa;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes the AUDIO_CACHE map to the app's private file FILENAME and broadcasts SAVED, or ERROR
 * when it can't, with that FILENAME.
 */
public class AudioCacheSaver extends IntentService {
	public AudioCacheSaver() {
		super("AudioCacheSaver");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String fileName = intent.getStringExtra("com.CyleRia.Elissa.extra.FILENAME");
		AudioCacheMap cache = intent.getParcelableExtra("com.CyleRia.Elissa.extra.AUDIO_CACHE");
		String result = "ERROR";
		if (cache != null && fileName != null) {
			try {
				DataOutputStream out = new DataOutputStream(new BufferedOutputStream(openFileOutput(fileName, MODE_PRIVATE)));
				try {
					cache.writeTo(out);
				} finally {
					out.close();
				}
				result = "SAVED";
			} catch (IOException e) {
				// reported as ERROR below
			}
		}
		Intent done = new Intent("com.CyleRia.Elissa.AudioCacheSaver.broadcast." + result);
		done.addCategory(Intent.CATEGORY_DEFAULT);
		done.putExtra("com.CyleRia.Elissa.extra.FILENAME", fileName);
		sendBroadcast(done);
	}
}
