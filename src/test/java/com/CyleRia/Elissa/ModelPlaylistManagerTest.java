/*
 * Tests the Audio136692 playlist manager by calling its intent handler directly, then reading the
 * last broadcast and the status the manager stores. Each test starts with no current playlist and
 * a freshly created manager. Actions and extras are built from fixed prefixes, so the helpers
 * produce the exact names the manager reads. The tests cover saving; loading with age limits;
 * missing, unreadable and unnamed files; expanding from resource arrays; and cancelling. They also
 * cover the separately written LOAD and EXPAND paths of two other managers.
 */
package com.CyleRia.Elissa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import java.io.OutputStream;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** Audio136692_PlaylistManager's jobs through its own intents (the other managers are copies). */
@RunWith(RobolectricTestRunner.class)
public class ModelPlaylistManagerTest {
	/**
	 * Action names are PREFIX + "action." + word and broadcast names PREFIX + "broadcast." + word;
	 * the extras share one prefix across all managers.
	 */
	private static final String PREFIX = "com.CyleRia.Elissa.Audio136692.PlaylistManager.";
	private static final String EXTRA = "com.CyleRia.Elissa.PlaylistManager.extra.";
	private static final String FILE = "Audio136692_playlist.json";
	private final Application app = RuntimeEnvironment.getApplication();
	private ServiceController<Audio136692_PlaylistManager> controller;

	@Before
	public void startManager() {
		// The current playlist is static, so it is reset before each test; otherwise a playlist
		// from an earlier test would carry over.
		Audio136692_PlaylistManager.setCurrentPlaylist(null);
		controller = Robolectric.buildService(Audio136692_PlaylistManager.class).create();
	}

	private Intent intent(String action, String filename) {
		// An explicit intent for the manager with no data URI; a null filename stores a null
		// extra, as the CANCEL intent does.
		Intent intent = new Intent(PREFIX + "action." + action, (Uri)null, app, Audio136692_PlaylistManager.class);
		return intent.putExtra(EXTRA + "FILENAME", filename);
	}

	/** Runs one intent as the IntentService's worker does; returns the last broadcast. */
	private Intent handle(Intent intent) {
		// Runs on the test thread. Broadcasts recorded by the application shadow accumulate across
		// calls, so only the last is returned; the handler must broadcast at least once, or
		// get(-1) throws.
		controller.get().onHandleIntent(intent);
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		return sent.get(sent.size() - 1);
	}

	private void assertBroadcast(String name, PlaylistStatus status, Intent broadcast) {
		assertEquals(PREFIX + "broadcast." + name, broadcast.getAction());
		// The status is read back from what the manager stored for the application, not from the
		// broadcast.
		assertEquals(status, Audio136692_PlaylistManager.readStatus(app));
	}

	/**
	 * One remote track whose id and name are the same string, used as the starting playlist in
	 * several tests.
	 */
	private Playlist template() {
		String[] one = {"http://example.com/first.ogg"};
		return new PlaylistBuilder("Audio136692/playlist_597898_499528_136692", "Audio136692/playlist_597898_499528_136692")
				.addTracks(one, new String[] {"First"}, new String[] {"Template track"}, new String[] {"remote"}).build();
	}

	@Test
	public void saveWritesAFileThatLoadsBackToTheSameTracks() {
		Audio136692_PlaylistManager.setCurrentPlaylist(template());
		assertBroadcast("PLAYLIST_SAVED", PlaylistStatus.SAVED, handle(intent("SAVE", FILE)));

		Audio136692_PlaylistManager.setCurrentPlaylist(null);
		// Allows an age of one day (86400000 ms); a file saved moments earlier is well within it,
		// so it loads as FRESH.
		Intent load = intent("LOAD", FILE).putExtra(EXTRA + "MAX_AGE_MILLISECS", 86400000L);
		assertBroadcast("PLAYLIST_LOADED", PlaylistStatus.FRESH, handle(load));
		Playlist loaded = Audio136692_PlaylistManager.getCurrentPlaylist();
		// Both the track set and the track order must survive the save and load round trip.
		assertTrue(loaded.isSamePlaylist(template()) && loaded.hasSameOrder(template()));
		// A remote track read back from a file is expected to be cacheable.
		assertTrue(loaded.getItem(0).isCacheable());
	}

	@Test
	public void loadReportsStaleMissingUnreadableAndNoFilename() throws Exception {
		Audio136692_PlaylistManager.setCurrentPlaylist(template());
		handle(intent("SAVE", FILE));
		// Rewrites the saved JSON with a timestamp 90000000 ms (25 hours) in the past, so a LOAD
		// with no age extra is expected to report it STALE.
		JSONObject json = new JSONObject(new String(java.nio.file.Files.readAllBytes(app.getFileStreamPath(FILE).toPath()), "UTF-8"));
		json.put("timestamp", System.currentTimeMillis() - 90000000L);
		OutputStream out = app.openFileOutput(FILE, 0);
		out.write(json.toString().getBytes("UTF-8"));
		out.close();
		Audio136692_PlaylistManager.setCurrentPlaylist(null);

		Intent stale = handle(intent("LOAD", FILE));
		assertBroadcast("PLAYLIST_NOT_LOADED", PlaylistStatus.STALE, stale);
		assertEquals("STALE", stale.getStringExtra(EXTRA + "STATUS"));
		assertNull(Audio136692_PlaylistManager.getCurrentPlaylist());
		// A maximum age of 0 is expected to accept the same 25-hour-old file as FRESH, so zero
		// acts as no limit.
		assertBroadcast("PLAYLIST_LOADED", PlaylistStatus.FRESH, handle(intent("LOAD", FILE).putExtra(EXTRA + "MAX_AGE_MILLISECS", 0L)));

		Intent missing = handle(intent("LOAD", "none.json"));
		assertBroadcast("PLAYLIST_NOT_LOADED", PlaylistStatus.NOT_FOUND, missing);
		out = app.openFileOutput("bad.json", 0);
		out.write("not a playlist".getBytes("UTF-8"));
		out.close();
		assertBroadcast("PLAYLIST_NOT_LOADED", PlaylistStatus.ERROR_LOADING, handle(intent("LOAD", "bad.json")));
		// An empty filename is not treated like a missing file: it broadcasts ERROR with status
		// ERROR_LOADING rather than PLAYLIST_NOT_LOADED.
		Intent empty = handle(intent("LOAD", ""));
		assertBroadcast("ERROR", PlaylistStatus.ERROR_LOADING, empty);
		assertEquals("ERROR_LOADING", empty.getStringExtra(EXTRA + "STATUS"));
	}

	@Test
	public void expandAddsTheArraysTracksAfterTheTemplatesAndSaves() {
		Audio136692_PlaylistManager.setCurrentPlaylist(template());
		// Expanding takes the four resource arrays by id, and with SAVE_AFTER_EXPANDING it also
		// saves to FILE.
		Intent expand = intent("EXPAND", FILE).putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true)
				.putExtra(EXTRA + "FILES_RES_ID", R.array.Audio136692_track_files)
				.putExtra(EXTRA + "TITLES_RES_ID", R.array.Audio136692_track_titles)
				.putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.Audio136692_track_descriptions)
				.putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.Audio136692_track_types);
		assertBroadcast("PLAYLIST_SAVED", PlaylistStatus.SAVED, handle(expand));
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// An expand with saving broadcasts PLAYLIST_EXPANDED and then PLAYLIST_SAVED, so the
		// expand broadcast is second to last.
		assertEquals(PREFIX + "broadcast.PLAYLIST_EXPANDED", sent.get(sent.size() - 2).getAction());

		Playlist expanded = Audio136692_PlaylistManager.getCurrentPlaylist();
		String[] files = app.getResources().getStringArray(R.array.Audio136692_track_files);
		// The template's single track stays first and each array track follows in order, so the
		// size is one more than the array's length.
		assertEquals(1 + files.length, expanded.size());
		assertEquals("http://example.com/first.ogg", expanded.getItemUri(0));
		for(int i = 0; i < files.length; i++) {
			assertEquals(files[i], expanded.getItemUri(i + 1));
		}
		// Item 1 is the first array track, an asset; item 4 is the fourth array track, a live
		// stream.
		assertTrue(expanded.getItem(1).isAsset() && expanded.getItem(4).getSource().isLiveStream());
		assertTrue(app.getFileStreamPath(FILE).exists());
	}

	@Test
	public void cancelStopsTheActionsOfTheRunningManager() {
		Playlist template = template();
		Audio136692_PlaylistManager.setCurrentPlaylist(template);
		handle(intent("SAVE", FILE));
		// startCommand delivers CANCEL as the system would, outside the worker. The test then
		// expects each later action on this same instance to be cancelled.
		controller.withIntent(intent("CANCEL", null)).startCommand(0, 1);

		int before = shadowOf(app).getBroadcastIntents().size();
		handle(intent("EXPAND", FILE));
		// before indexes the first broadcast the cancelled expand sends.
		Intent cancelled = shadowOf(app).getBroadcastIntents().get(before);
		assertEquals(PREFIX + "broadcast.ERROR", cancelled.getAction());
		assertEquals("CANCELLED_EXPANDING", cancelled.getStringExtra(EXTRA + "STATUS"));
		// Exactly one broadcast: the cancelled expand sends neither PLAYLIST_EXPANDED nor
		// PLAYLIST_SAVED.
		assertEquals(before + 1, shadowOf(app).getBroadcastIntents().size());
		assertEquals(PlaylistStatus.CANCELLED_EXPANDING, Audio136692_PlaylistManager.readStatus(app));
		// An identity check: cancelling leaves the current playlist object in place.
		assertTrue(Audio136692_PlaylistManager.getCurrentPlaylist() == template);

		assertBroadcast("ERROR", PlaylistStatus.CANCELLED_LOADING, handle(intent("LOAD", FILE)));
		assertTrue(Audio136692_PlaylistManager.getCurrentPlaylist() == template);
	}

	/** Audio137716's LOAD and Audio137717's EXPAND are written apart from Audio136692's. */
	@Test
	public void theOtherManagersReportAnUnreadableFileAndACancelledExpandOnce() throws Exception {
		OutputStream out = app.openFileOutput("bad.json", 0);
		out.write("not a playlist".getBytes("UTF-8"));
		out.close();
		// A new, uncancelled manager for another screen reads the unreadable file and is expected
		// to store ERROR_LOADING.
		Robolectric.buildService(Audio137716_PlaylistManager.class).create().get().onHandleIntent(
				new Intent("com.CyleRia.Elissa.Audio137716.PlaylistManager.action.LOAD").putExtra(EXTRA + "FILENAME", "bad.json"));
		assertEquals(PlaylistStatus.ERROR_LOADING, Audio137716_PlaylistManager.readStatus(app));

		Audio137717_PlaylistManager.setCurrentPlaylist(template());
		ServiceController<Audio137717_PlaylistManager> other = Robolectric.buildService(Audio137717_PlaylistManager.class).create();
		other.withIntent(new Intent("com.CyleRia.Elissa.Audio137717.PlaylistManager.action.CANCEL")).startCommand(0, 1);
		int before = shadowOf(app).getBroadcastIntents().size();
		// An expand with no extras at all. The cancel came first, so only the cancellation is
		// broadcast, and only once.
		other.get().onHandleIntent(new Intent("com.CyleRia.Elissa.Audio137717.PlaylistManager.action.EXPAND"));
		assertEquals(before + 1, shadowOf(app).getBroadcastIntents().size());
		assertEquals(PlaylistStatus.CANCELLED_EXPANDING, Audio137717_PlaylistManager.readStatus(app));
	}
}
