package com.CyleRia.Elissa;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads the app's private file FILENAME into an AudioCacheMap and broadcasts LOADED with it as
 * AUDIO_CACHE, or ERROR when the file can't be read. A file not saved yet loads as an empty map.
 */
public class AudioCacheLoader extends IntentService {
	public AudioCacheLoader() {
		super("AudioCacheLoader");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String fileName = intent.getStringExtra("com.CyleRia.Elissa.extra.FILENAME");
		AudioCacheMap cache = null;
		try {
			DataInputStream in = new DataInputStream(new BufferedInputStream(openFileInput(fileName)));
			try {
				cache = AudioCacheMap.readFrom(in);
			} finally {
				in.close();
			}
		} catch (FileNotFoundException e) {
			cache = new AudioCacheMap();
		} catch (IOException e) {
			// cache stays null: reported as ERROR below
		}
		Intent done = new Intent("com.CyleRia.Elissa.AudioCacheLoader.broadcast." + (cache != null ? "LOADED" : "ERROR"));
		done.addCategory(Intent.CATEGORY_DEFAULT);
		done.putExtra("com.CyleRia.Elissa.extra.FILENAME", fileName);
		if (cache != null) {
			done.putExtra("com.CyleRia.Elissa.extra.AUDIO_CACHE", cache);
		}
		sendBroadcast(done);
	}
}
