/*
 * Drives AudioService under Robolectric through its start intents and checks what it broadcasts,
 * reduced by sent to ACTION:extra strings. setUp binds a real AudioCacheService and gives each
 * media source a duration; handOver sets and applies a playlist, send delivers one intent and
 * idles the main looper, and runFor advances looper time so track completion fires.
 */
package com.CyleRia.Elissa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.TimeUnit;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
	private static final String FOLDER = "Audio136692/playlist_597898_499528_136692";
	private final Application app = RuntimeEnvironment.getApplication();
	private ServiceController<AudioService> controller;
	private AudioService service;
	private AudioCacheService cache;
	private final File cachedFile = new File(app.getCacheDir(), "cached.ogg");
	private int startId;

	@Before
	public void setUp() {
		// Every source is a 1 s track that prepares at once, but a cached file lasts 2 s.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(
				source.equals(DataSource.toDataSource(cachedFile.getPath())) ? 2000 : 1000, 0));
		cache = Robolectric.buildService(AudioCacheService.class).create().get();
		// Binding to AudioCacheService resolves to this instance, so the entries a test sets on
		// cache are the ones AudioService sees.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioCacheService.class), cache.onBind(null));
		controller = Robolectric.buildService(AudioService.class).create();
		ShadowLooper.idleMainLooper();
		Intent bind = new Intent("com.CyleRia.Elissa.audio.action.START", null, app, AudioService.class);
		// The service is taken from its binder as a same-process client would, so tests can call
		// it directly.
		service = (AudioService) ((ServiceBinder) controller.get().onBind(bind)).getService();
	}

	private Playlist handOver(String... files) {
		String[] types = new String[files.length];
		// Every track gets the type of the first file, so a playlist is either all remote or all
		// asset.
		java.util.Arrays.fill(types, files[0].startsWith("http:") ? "remote" : "asset");
		Playlist playlist = new PlaylistBuilder(FOLDER, "Test").addTracks(files, files, files, types).build();
		service.setPlaylist(playlist);
		service.applyPlaylist();
		return playlist;
	}

	private void send(String action, int index) {
		Intent intent = new Intent(action, null, app, AudioService.class);
		if (index >= 0) {
			intent.putExtra("com.CyleRia.Elissa.extra.TRACK_INDEX", index);
		}
		// startId grows with each call so every command counts as a new start request.
		controller.withIntent(intent).startCommand(0, ++startId);
		ShadowLooper.idleMainLooper();
	}

	/** The broadcasts sent since the last call, as "ACTION:extra". */
	private List<String> sent() {
		List<String> list = new ArrayList<String>();
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			// Strips the broadcast prefix and picks the extra that belongs to the action; any
			// other action, such as ERROR, reads the error message extra.
			String action = intent.getAction().replace("com.CyleRia.Elissa.broadcast.", "");
			String extra = intent.getExtras() == null ? null : String.valueOf(intent.getExtras().get(
					action.equals("STATE_CHANGED") ? "com.CyleRia.Elissa.extra.STATE"
					: action.equals("NOW_PLAYING_TEXT_CHANGED") ? "com.CyleRia.Elissa.extra.NOW_PLAYING_TEXT"
					: action.equals("POSITION_CHANGED") ? "com.CyleRia.Elissa.extra.SEEK_POSITION"
					: "com.CyleRia.Elissa.extra.ERROR_MESSAGE"));
			list.add(action + ":" + extra);
		}
		shadowOf(app).clearBroadcastIntents();
		return list;
	}

	private void runFor(long ms) {
		// Advances the main looper's clock by ms, so delayed callbacks such as a track's
		// completion run.
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	@Test
	public void playsMovesOnAndStopsByIntent() {
		Playlist playlist = handOver("morning_tone.ogg", "evening_tone.ogg");
		send(service.getPlayAction(), 0);
		// TRACK_CHANGED has no ERROR_MESSAGE extra, so it reads as null.
		assertEquals(List.of("NOW_PLAYING_TEXT_CHANGED:morning_tone.ogg", "STATE_CHANGED:Preparing",
				"TRACK_CHANGED:null", "STATE_CHANGED:Playing"), sent());
		assertEquals(PlayerState.Playing, playlist.getPlayerState());

		send(service.getNextAction(), -1);
		assertEquals("evening_tone.ogg", service.getCurrentItem().getUri());
		// contains rather than equals, so the rest of the move's broadcasts are not pinned down.
		assertTrue(sent().contains("STATE_CHANGED:Playing"));

		send(service.getStopAction(), -1);
		assertEquals(List.of("STATE_CHANGED:Stopped"), sent());
		assertFalse(service.hasTrack());
	}

	@Test
	public void aFinishedTrackMovesOn() {
		Playlist playlist = handOver("morning_tone.ogg", "evening_tone.ogg");
		send(service.getPlayAction(), 0);
		// One second is the length every uncached source gets, so the first track completes and
		// playback moves to index 1.
		runFor(1000);
		assertEquals(1, playlist.getCurrentIndex());
		assertTrue(service.isPlaying());
	}

	@Test
	public void playsARemoteTrackFromItsCachedFileElseStreamsIt() throws Exception {
		assertTrue(cachedFile.createNewFile());
		cache.setFilePath("http://example.com/a.ogg", cachedFile.getPath());
		cache.setCached("http://example.com/a.ogg", true);
		handOver("http://example.com/a.ogg", "http://example.com/b.ogg");
		send(service.getPlayAction(), 0);
		// 2000 can only come from the cached file, so isStreaming is false; the uncached next
		// track lasts 1000 and streams.
		assertEquals(2000, service.getDuration());
		assertFalse(service.isStreaming());
		send(service.getNextAction(), -1);
		assertEquals(1000, service.getDuration());
		assertTrue(service.isStreaming());
	}

	@Test
	public void aTrackThatCannotBeOpenedIsStoppedThenAnError() {
		handOver("missing.ogg");
		send(service.getPlayAction(), 0);
		List<String> sent = sent();
		// The stop is second to last and the error last, so a listener sees Stopped before the
		// message.
		assertEquals("STATE_CHANGED:Stopped", sent.get(sent.size() - 2));
		assertEquals("ERROR:Unable to play missing.ogg", sent.get(sent.size() - 1));
		assertFalse(service.hasTrack());
	}
}
