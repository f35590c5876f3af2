/*
 * Drives SetRingtoneService under Robolectric against a ContentProvider registered for the media
 * authority, one intent per setRingtone call, and reads back the last broadcast action. It covers
 * all three default types from an asset, a remote track copied from its cached file, and ERROR for
 * sources that cannot be read.
 */
package com.CyleRia.Elissa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioRingtoneTest {
	/**
	 * Passed both to PlaylistBuilder and as AUDIO_FOLDER, which the service puts before an asset
	 * track's uri when it opens it.
	 */
	private static final String FOLDER = "Audio136692/playlist_597898_499528_136692";
	private final Application app = RuntimeEnvironment.getApplication();

	/** Stands in for MediaStore: keeps the inserted rows and answers their MIME type. */
	public static class MediaStoreProvider extends ContentProvider {
		final List<ContentValues> rows = new ArrayList<ContentValues>();

		@Override public boolean onCreate() { return true; }
		@Override public Uri insert(Uri uri, ContentValues values) {
			rows.add(values);
			// The id is the row's 1-based position, so the first insert returns id 1; the tests
			// compare the default sound URI against this id.
			return ContentUris.withAppendedId(uri, rows.size());
		}
		@Override public String getType(Uri uri) {
			return rows.get((int) ContentUris.parseId(uri) - 1).getAsString(MediaStore.MediaColumns.MIME_TYPE);
		}
		@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		@Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
		@Override public int delete(Uri u, String s, String[] a) { return 0; }
	}

	private String setRingtone(String file, int type) {
		// A one-track playlist: a name starting with http: becomes a remote track and anything
		// else an asset, so both branches of the service's open are reached.
		AudioItem item = new PlaylistBuilder(FOLDER, "Test").addTracks(new String[] {file}, new String[] {"Tone"},
				new String[] {""}, new String[] {file.startsWith("http:") ? "remote" : "asset"}).build().getItem(0);
		Intent intent = new Intent(app, SetRingtoneService.class);
		intent.putExtra("com.CyleRia.Elissa.SetRingtoneService.AUDIO_ITEM", item);
		intent.putExtra("com.CyleRia.Elissa.SetRingtoneService.AUDIO_FOLDER", FOLDER);
		intent.putExtra("com.CyleRia.Elissa.SetRingtoneService.RINGTONE_TYPE", type);
		// startCommand hands the intent to the IntentService, whose worker runs onHandleIntent on
		// its own looper, not the main one.
		Robolectric.buildService(SetRingtoneService.class, intent).create().startCommand(0, 1);
		// The cache connection first, then the worker thread.
		ShadowLooper.idleMainLooper();
		for (Looper looper : ShadowLooper.getAllLoopers()) {
			shadowOf(looper).idle();
		}
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// Only the newest broadcast counts, since the application keeps the intents of every
		// earlier call.
		return sent.get(sent.size() - 1).getAction();
	}

	@Test
	public void setsEachDefaultToTheCopiedFile() {
		MediaStoreProvider provider = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		int[] types = {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM};
		String[] dirs = {Environment.DIRECTORY_RINGTONES, Environment.DIRECTORY_NOTIFICATIONS, Environment.DIRECTORY_ALARMS};
		for (int i = 0; i < types.length; i++) {
			assertEquals("com.CyleRia.Elissa.SetRingtoneService.RINGTONE_SET", setRingtone("morning_tone.ogg", types[i]));
			File copy = new File(Environment.getExternalStoragePublicDirectory(dirs[i]), "morning_tone.ogg");
			assertEquals(3354, copy.length());
			assertEquals(copy.getPath(), provider.rows.get(i).getAsString(MediaStore.MediaColumns.DATA));
			Uri set = RingtoneManager.getActualDefaultRingtoneUri(app, types[i]);
			// i + 1 is the id insert returned for the i-th row, so the default for type i points
			// at the row just added.
			assertEquals(i + 1, ContentUris.parseId(set));
		}
		assertTrue(provider.rows.get(2).getAsBoolean(MediaStore.Audio.AudioColumns.IS_ALARM));
	}

	@Test
	public void copiesACachedFileAndCallsAnUnreadableSourceAnError() throws Exception {
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		AudioCacheService cache = Robolectric.buildService(AudioCacheService.class).create().get();
		// Registers this cache's binder so the bindService call in the service's onCreate connects
		// to it and open can find the cached path.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioCacheService.class), cache.onBind(null));
		File cached = new File(app.getCacheDir(), "1f2e.ogg");
		// Forty-two zero bytes: a copy of length 42 shows that the cached file, not the URI, was
		// the source.
		new FileOutputStream(cached).write(new byte[42]);
		cache.setFilePath("http://example.com/tones/chime.ogg", cached.getPath());
		cache.setCached("http://example.com/tones/chime.ogg", true);
		assertEquals("com.CyleRia.Elissa.SetRingtoneService.RINGTONE_SET",
				setRingtone("http://example.com/tones/chime.ogg", RingtoneManager.TYPE_NOTIFICATION));
		assertEquals(42, new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_NOTIFICATIONS), "chime.ogg").length());

		// A missing asset makes getAssets().open throw, which onHandleIntent catches and reports
		// as ERROR.
		assertEquals("com.CyleRia.Elissa.SetRingtoneService.ERROR", setRingtone("missing.ogg", RingtoneManager.TYPE_ALARM));
		// This uri has no cache entry, so open falls back to the content resolver, which cannot
		// read it, giving ERROR.
		assertEquals("com.CyleRia.Elissa.SetRingtoneService.ERROR",
				setRingtone("http://example.com/tones/other.ogg", RingtoneManager.TYPE_ALARM));
	}
}
