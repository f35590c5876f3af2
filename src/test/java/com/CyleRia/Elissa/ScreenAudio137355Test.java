package com.CyleRia.Elissa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreenAudio137355Test {
	private final Application app = RuntimeEnvironment.getApplication();
	private AudioService service;
	private ActivityController<Audio137355> controller;
	private Audio137355 screen;
	private int startId;

	@Before
	public void setUp() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		service = Robolectric.buildService(AudioService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class), service.onBind(null));
		controller = Robolectric.buildActivity(Audio137355.class).setup();
		screen = controller.get();
		pump();
	}

	/** Runs the services the screen started, as Android would. */
	private void pump() throws Exception {
		ShadowLooper.idleMainLooper();
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ShadowLooper.idleMainLooper()) {
			Class<?> started = Class.forName(intent.getComponent().getClassName());
			if (started == AudioService.class) {
				service.onStartCommand(intent, 0, ++startId);
			} else if (IntentService.class.isAssignableFrom(started)) {
				Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
				handle.setAccessible(true);
				handle.invoke(Robolectric.buildService(started.asSubclass(IntentService.class)).create().get(), intent);
			}
		}
	}

	private ListView list() {
		ListView list = screen.getListView();
		shadowOf(list).populateItems();
		return list;
	}

	private String text(int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void opens() {
		ListView list = list();
		assertEquals(4, list.getCount());
		assertEquals("Morning Tone", ((TextView) list.getChildAt(0).findViewById(R.id.row_title)).getText().toString());
		assertNotNull(screen.findViewById(R.id.play));
		assertNotNull(((android.widget.ImageView) screen.findViewById(R.id.background_image)).getDrawable());
		assertEquals("Elissa", screen.getSupportActionBar().getTitle());
	}

	@Test
	public void tapPlaysPausesMovesAndSeeks() throws Exception {
		shadowOf(list()).performItemClick(0);
		pump();
		assertEquals(PlayerState.Playing, service.getState());
		assertEquals("Morning Tone", text(R.id.track_title));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
		SeekBar seekBar = (SeekBar) screen.findViewById(R.id.seekbar);
		assertEquals(60000, seekBar.getMax());

		screen.findViewById(R.id.pause).performClick();
		pump();
		assertEquals(PlayerState.Paused, service.getState());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
		screen.findViewById(R.id.play).performClick();
		pump();
		assertEquals(PlayerState.Playing, service.getState());
		screen.findViewById(R.id.next).performClick();
		pump();
		assertEquals("Evening Tone", service.getCurrentItem().getTitle());
		screen.findViewById(R.id.prev).performClick();
		pump();
		assertEquals("Morning Tone", service.getCurrentItem().getTitle());

		shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 5000, true);
		ShadowLooper.idleMainLooper();
		assertEquals(5000, service.getPosition());
		assertEquals("0:05", text(R.id.time_current));

		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		shadowOf(screen).clickMenuItem(R.id.stop);
		pump();
		assertEquals(PlayerState.Stopped, service.getState());
	}

	@Test
	public void shuffleAndRepeatStay() throws Exception {
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		shadowOf(screen).clickMenuItem(R.id.shuffle_mode_on);
		assertEquals(PlaylistMode.SHUFFLE, screen.playlist.getPlaylistMode());
		screen.findViewById(R.id.indicator_repeat_box).performClick();
		assertEquals(RepeatMode.ONE_TRACK, service.getRepeatMode());
		assertEquals("Repeating the current song", ShadowToast.getTextOfLatestToast());
		controller.pause().stop().destroy();
		Audio137355 again = Robolectric.buildActivity(Audio137355.class).setup().get();
		pump();
		assertEquals(PlaylistMode.SHUFFLE, again.getPlaylistMode());
		assertEquals(RepeatMode.ONE_TRACK, again.playlist.getRepeatMode());
	}

	@Test
	public void trackInfoOfAnAsset() throws Exception {
		ListView list = list();
		list.showContextMenuForChild(list.getChildAt(0));
		ShadowLooper.idleMainLooper();
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(menu).clickOnItem(0);
		pump();
		Thread.sleep(500);
		ShadowLooper.idleMainLooper();
		Dialog info = ShadowDialog.getLatestDialog();
		assertTrue(info.isShowing());
		assertEquals("Morning Tone", ((TextView) info.findViewById(R.id.title_text)).getText().toString());
	}

	private void contextItem(int row, int item) {
		ListView list = list();
		list.showContextMenuForChild(list.getChildAt(row));
		ShadowLooper.idleMainLooper();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void streamInfoRingtoneShareRefreshAndRotate() throws Exception {
		com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
		byte[] page = "<html><body>12,1,30,100,9,128,Tune</body></html>".getBytes("UTF-8");
		server.createContext("/7.html", exchange -> {
			exchange.sendResponseHeaders(200, page.length);
			exchange.getResponseBody().write(page);
			exchange.close();
		});
		server.start();
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		screen.playlist = new PlaylistBuilder("Audio137355/playlist_597898_499528_137355", "T")
				.addTracks(new String[] {url}, new String[] {"Radio"}, new String[] {"d"}, new String[] {"stream"}).build();
		contextItem(0, 0);
		for (int i = 0; i < 50 && !screen.showingTrackInfo; i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
		}
		server.stop(0);
		Dialog info = ShadowDialog.getLatestDialog();
		assertTrue(((TextView) info.findViewById(R.id.shoutcast_text)).getText().toString().contains("Server is online"));
		controller.recreate();
		screen = controller.get();
		ShadowLooper.idleMainLooper();
		assertTrue(screen.showingTrackInfo);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void ringtoneShareAboutGotoRefresh() throws Exception {
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		contextItem(1, 1);
		Intent ring = shadowOf(app).getNextStartedService();
		assertEquals(SetRingtoneService.class.getName(), ring.getComponent().getClassName());
		assertEquals(android.media.RingtoneManager.TYPE_RINGTONE, ring.getIntExtra("com.CyleRia.Elissa.SetRingtoneService.RINGTONE_TYPE", 0));
		contextItem(1, 4);
		Intent share = shadowOf(app).getNextStartedActivity();
		assertEquals("Listening to Evening Tone", share.getStringExtra(Intent.EXTRA_TEXT));
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_REMOVED);
		contextItem(1, 2);
		assertEquals("Cannot set the notification sound: no external storage.", ShadowToast.getTextOfLatestToast());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		shadowOf(screen).clickMenuItem(R.id.about);
		ShadowLooper.idleMainLooper();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		shadowOf(screen).clickMenuItem(R.id.goto_current_track);
		assertEquals("There is no current track.", ShadowToast.getTextOfLatestToast());
		screen.playlist = null;
		shadowOf(screen).clickMenuItem(R.id.refresh);
		pump();
		assertEquals(4, screen.playlist.size());
	}
}
