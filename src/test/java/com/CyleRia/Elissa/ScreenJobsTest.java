/*
 * Runs the same screen-level checks against each of nine playlist screens, naming each run after
 * its screen. Setup makes media, async tasks, storage and the phone type predictable, binds the
 * screen to one AudioService and launches the activity. pump then drains started services:
 * playlist-manager intents run on a fresh manager, AudioService commands go to the bound instance,
 * and any other intent is kept in started. Helpers reach the screen through its views, menus,
 * context menu, dialogs and private playlist field. Local HTTP servers answer for remote files and
 * stream status pages and are stopped after each test.
 */
package com.CyleRia.Elissa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.app.ListActivity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * The jobs every playlist screen does, each run from the screen as Android starts it. The services
 * the screen starts run as Android would run them: playlist-manager intents on the manager, commands
 * on AudioService; the rest are kept for the test to look at.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class ScreenJobsTest {
	/**
	 * Supplies simple class names; each name also prefixes the screen's resource arrays and its
	 * playlist file.
	 */
	@Parameters(name = "{0}")
	public static List<Object[]> screens() {
		return Arrays.asList(new Object[][] {{"Audio136692"}, {"Audio136882"}, {"Audio137231"}, {"Audio137355"}, {"Audio137359"}, {"Audio137600"}, {"Audio137716"}, {"Audio137717"}, {"Audio137722"}});
	}

	private final String screen;
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Holds the last segment of each playlist-manager action in the order they ran, for example
	 * LOAD then EXPAND.
	 */
	private final List<String> managerActions = new ArrayList<>();
	/**
	 * Holds started intents that are neither manager nor AudioService, such as SetRingtoneService,
	 * kept for the tests to inspect.
	 */
	private final List<Intent> started = new ArrayList<>();
	private AudioService service;
	private ActivityController<? extends Activity> controller;
	private Activity activity;
	/**
	 * Holds every server serve starts, so that stopServers can shut each one down.
	 */
	private final List<HttpServer> servers = new ArrayList<>();

	public ScreenJobsTest(String screen) {
		this.screen = screen;
	}

	@Before
	public void startScreen() throws Exception {
		// Every media source reports a 60000 ms duration, which the seek-bar test relies on.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		// AsyncTasks run inline when submitted, so the screen's background work finishes before
		// the call returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Mounted storage and a GSM phone type let the ringtone entries be offered and sent; one
		// test changes both.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(app.getSystemService(TelephonyManager.class)).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
		service = Robolectric.buildService(AudioService.class).create().get();
		// Registered before start, so the bind the screen makes during setup reaches this service.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class), service.onBind(null));
		start();
		// Clears what launching started, so tests see only the intents their own actions cause;
		// managerActions keeps the launch's actions.
		started.clear();
	}

	@After
	public void stopServers() {
		for (HttpServer http : servers) {
			http.stop(0);
		}
	}

	/** Serves the status line of a live stream with that HTTP code on 127.0.0.1; counts the requests. */
	private String serve(int code, int[] hits) throws Exception {
		// Port 0 lets the system pick a free port, which the returned base URL carries.
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", exchange -> {
			// Counts every request, so the test can tell whether a second ask reached the server.
			hits[0]++;
			// The same body is sent for any path; the test expects the screen to turn it into
			// listener and title text.
			byte[] body = "<html><body>12,1,30,100,9,128,Tune</body></html>".getBytes("UTF-8");
			// The given code is sent as is, so 404 makes the status request fail even though a
			// body follows.
			exchange.sendResponseHeaders(code, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		http.start();
		servers.add(http);
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	private void start() throws Exception {
		// setup runs the lifecycle up to visible; this is used at setup and again to relaunch a
		// destroyed screen.
		controller = Robolectric.buildActivity(Class.forName("com.CyleRia.Elissa." + screen).asSubclass(Activity.class)).setup();
		activity = controller.get();
		pump();
	}

	/** Runs what the screen started until nothing is left. */
	private void pump() throws Exception {
		ShadowLooper.idleMainLooper();
		// Idling after each intent lets its broadcasts reach the screen, which may start more
		// services; the loop ends only when the queue is empty.
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ShadowLooper.idleMainLooper()) {
			String name = intent.getComponent().getClassName();
			if (name.endsWith("_PlaylistManager")) {
				// For an action such as prefix.action.EXPAND, only EXPAND is recorded.
				managerActions.add(intent.getAction().substring(intent.getAction().lastIndexOf('.') + 1));
				Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
				handle.setAccessible(true);
				handle.invoke(Robolectric.buildService(Class.forName(name).asSubclass(IntentService.class)).create().get(), intent);
			} else if (name.equals(AudioService.class.getName())) {
				// Commands go to the bound service, so its state and the screen's view of it stay
				// the same.
				service.onStartCommand(intent, 0, 1);
			} else {
				started.add(intent);
			}
		}
	}

	private int res(String type, String name) {
		// Returns 0 when no resource of that type and name exists.
		return app.getResources().getIdentifier(name, type, app.getPackageName());
	}

	private View view(int id) {
		return activity.findViewById(id);
	}

	private String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private ListView list() {
		// Works only for ListActivity screens; populateItems lays out the rows so getChildAt
		// returns them.
		ListView list = ((ListActivity) activity).getListView();
		shadowOf(list).populateItems();
		return list;
	}

	private Playlist playlist() throws Exception {
		// The field is read from the screen's own class, so it must be declared there rather than
		// in a superclass.
		Field field = activity.getClass().getDeclaredField("playlist");
		field.setAccessible(true);
		return (Playlist) field.get(activity);
	}

	/**
	 * Clicks the view, then pumps so any service the click started has run before the test
	 * asserts.
	 */
	private void tap(int id) throws Exception {
		view(id).performClick();
		pump();
	}

	private void menu(int id) throws Exception {
		// The looper advances a second first, so delayed work already posted runs before the menu
		// item is clicked.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		shadowOf(activity).clickMenuItem(id);
		pump();
	}

	/** Long-presses the row and picks the context-menu entry with that title. */
	private void context(int row, int title) throws Exception {
		ListView list = list();
		// Shows the context menu as a long press would; the latest dialog is then read as an
		// AlertDialog whose list holds the menu items.
		list.showContextMenuForChild(list.getChildAt(row));
		ShadowLooper.idleMainLooper();
		ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		for (int i = 0; i < items.getCount(); i++) {
			// Matches entries by displayed title; if no title matches nothing is clicked, and each
			// matching entry is clicked.
			if (((android.view.MenuItem) items.getItemAtPosition(i)).getTitle().equals(activity.getString(title))) {
				shadowOf(items).performItemClick(i);
			}
		}
		pump();
	}

	private int drawable(int id) {
		// Returns the resource id the ImageView's drawable was created from, for comparison with
		// R.drawable ids.
		return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Presses OK on the info dialog. Robolectric's showDialog prepares a managed dialog only when it
	 * creates it, so the dialog is removed for the next request to be filled again, as on Android.
	 */
	private void closeInfo() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		activity.removeDialog(2);
	}

	/** Puts a playlist of these tracks, named by their files, in the screen and its list. */
	private void usePlaylist(String[] files, String... types) throws Exception {
		// The file names double as titles and descriptions, and the id and name are taken from the
		// current playlist; an unknown type word makes build return null.
		Playlist own = new PlaylistBuilder(playlist().getId(), playlist().getName()).addTracks(files, files, files, types).build();
		Field field = activity.getClass().getDeclaredField("playlist");
		field.setAccessible(true);
		// Both the screen's field and its adapter get the new playlist, so the rows and playback
		// agree.
		field.set(activity, own);
		((PlaylistAdapter) ((ListActivity) activity).getListAdapter()).setPlaylist(own);
	}

	private void playFirstRow() throws Exception {
		shadowOf(list()).performItemClick(0);
		pump();
	}

	@Test
	public void opensWithTitlesControlsBackgroundAndMenu() throws Exception {
		// The expected titles come from the screen's own array, found by name, for example
		// Audio137231_track_titles.
		String[] titles = app.getResources().getStringArray(res("array", screen + "_track_titles"));
		ListView list = list();
		assertEquals(titles.length, list.getCount());
		for (int i = 0; i < titles.length; i++) {
			assertEquals(titles[i], text(list.getChildAt(i), R.id.row_title));
		}
		for (int id : new int[] {R.id.play, R.id.prev, R.id.next, R.id.seekbar, R.id.track_title}) {
			assertEquals(View.VISIBLE, view(id).getVisibility());
		}
		assertEquals(View.GONE, view(R.id.pause).getVisibility());
		// The background drawable is named after the lowercased screen name, for example
		// audio137231_background_image.
		assertEquals(res("drawable", screen.toLowerCase() + "_background_image"), drawable(R.id.background_image));
		assertEquals(app.getString(R.string.app_name), activity.getActionBar().getTitle());
		// A PopupMenu only supplies an empty Menu to inflate into; onCreateOptionsMenu is called
		// directly.
		Menu menu = new PopupMenu(activity, view(R.id.play)).getMenu();
		activity.onCreateOptionsMenu(menu);
		for (int id : new int[] {R.id.share, R.id.stop, R.id.goto_current_track, R.id.shuffle_mode, R.id.repeat_mode, R.id.about}) {
			assertNotNull(menu.findItem(id));
		}
	}

	@Test
	public void tappingARowPlaysItsTrack() throws Exception {
		playFirstRow();
		// After pump the service has started playing the first row's track.
		assertEquals(PlayerState.Playing, service.getState());
		assertEquals(playlist().getItem(0).getTitle(), service.getCurrentItem().getTitle());
		assertEquals(service.getNowPlayingText(), text(activity.getWindow().getDecorView(), R.id.track_title));
		assertEquals(View.VISIBLE, view(R.id.pause).getVisibility());
		assertEquals(View.GONE, view(R.id.play).getVisibility());
		// The seek-bar maximum matches the 60000 ms duration the media shadow reports.
		assertEquals(60000, ((SeekBar) view(R.id.seekbar)).getMax());

		// A row whose asset is missing shows the error in the title.
		usePlaylist(new String[] {"missing.ogg"}, "asset");
		// missing.ogg is not among the assets, so playback fails and the title shows the error
		// with the file name.
		playFirstRow();
		assertEquals(app.getString(R.string.unable_to_play_track, "missing.ogg"), text(activity.getWindow().getDecorView(), R.id.track_title));
	}

	@Test
	public void pausePlayNextPreviousAndStop() throws Exception {
		playFirstRow();
		tap(R.id.pause);
		assertEquals(PlayerState.Paused, service.getState());
		assertEquals(View.VISIBLE, view(R.id.play).getVisibility());
		tap(R.id.play);
		assertEquals(PlayerState.Playing, service.getState());
		assertEquals(View.VISIBLE, view(R.id.pause).getVisibility());
		tap(R.id.next);
		assertEquals(playlist().getItem(1).getTitle(), text(activity.getWindow().getDecorView(), R.id.track_title));
		tap(R.id.prev);
		// After next and then prev, the service is back on item 0.
		assertEquals(playlist().getItem(0), service.getCurrentItem());
		menu(R.id.stop);
		assertEquals(PlayerState.Stopped, service.getState());
		assertEquals(View.VISIBLE, view(R.id.play).getVisibility());
	}

	@Test
	public void movingTheSeekBarSeeksTheService() throws Exception {
		playFirstRow();
		SeekBar seekBar = (SeekBar) view(R.id.seekbar);
		// Calls the listener as a user drag would, with fromUser true, 30000 ms into the track.
		shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 30000, true);
		ShadowLooper.idleMainLooper();
		assertEquals(30000, service.getPosition());
		// 30000 ms is shown as 0:30.
		assertEquals("0:30", text(activity.getWindow().getDecorView(), R.id.time_current));
	}

	@Test
	public void shuffleAndRepeatReachPlaylistAndServiceAndOutliveTheScreen() throws Exception {
		// Tapping the shuffle box turns shuffle on in the service's playlist and swaps the
		// indicator drawable.
		tap(R.id.indicator_shuffle_box);
		assertEquals(app.getString(R.string.audio_shuffle_is_on), ShadowToast.getTextOfLatestToast());
		assertEquals(PlaylistMode.SHUFFLE, service.getPlaylist().getPlaylistMode());
		assertEquals(R.drawable.ic_indicator_shuffle_on, drawable(R.id.indicator_shuffle));
		tap(R.id.indicator_repeat_box);
		assertEquals(app.getString(R.string.repeating_current_song), ShadowToast.getTextOfLatestToast());
		// The first tap on the repeat box is expected to select ONE_TRACK.
		assertEquals(RepeatMode.ONE_TRACK, service.getRepeatMode());
		menu(R.id.shuffle_mode_off);
		assertEquals(PlaylistMode.SEQUENTIAL, playlist().getPlaylistMode());
		menu(R.id.shuffle_mode_on);
		menu(R.id.repeat_mode_all);
		assertEquals(RepeatMode.ALL_TRACKS, service.getRepeatMode());

		// After the screen is destroyed and launched again, the new screen must show the modes set
		// before.
		controller.pause().stop().destroy();
		start();
		assertEquals(PlaylistMode.SHUFFLE, playlist().getPlaylistMode());
		assertEquals(RepeatMode.ALL_TRACKS, playlist().getRepeatMode());
		assertEquals(R.drawable.ic_indicator_shuffle_on, drawable(R.id.indicator_shuffle));
		assertEquals(R.drawable.ic_indicator_repeat_all, drawable(R.id.indicator_repeat));
	}

	@Test
	public void trackInfoOfAnAssetARemoteFileAndALiveStream() throws Exception {
		// The shadow turns an asset file descriptor into a key built from its start offset, so
		// metadata can be registered for that exact asset.
		DataSource.setFileDescriptorTransform((fd, offset) -> "apk@" + offset);
		AssetFileDescriptor afd = app.getAssets().openFd(playlist().getFolder() + "/" + playlist().getItem(0).getUri());
		DataSource asset = DataSource.toDataSource("apk@" + afd.getStartOffset());
		ShadowMediaMetadataRetriever.addMetadata(asset, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Elissa");
		context(0, R.string.audio_context_menu_track_info);
		Dialog info = ShadowDialog.getLatestDialog();
		assertEquals(playlist().getItem(0).getTitle(), text(info.getWindow().getDecorView(), R.id.title_text));
		assertEquals("Elissa", text(info.getWindow().getDecorView(), R.id.artist_text));
		closeInfo();

		int[] hits = new int[1];
		// The 200 server's hits go to a throwaway array; hits counts only requests to the 404
		// server.
		String base = serve(200, new int[1]);
		String down = serve(404, hits);
		String[] files = {base + "/tone.ogg", base + "/", down + "/"};
		// One remote file and two streams, the streams one per server.
		usePlaylist(files, "remote", "stream", "stream");
		// Metadata for a remote URL is keyed by the URL together with an empty header map.
		ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(files[0], new HashMap<String, String>()),
				MediaMetadataRetriever.METADATA_KEY_ALBUM, "Tones");

		context(0, R.string.audio_context_menu_track_info);
		assertEquals("Tones", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.album_text));
		closeInfo();
		context(1, R.string.audio_context_menu_track_info);
		String shoutcast = text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.shoutcast_text);
		// The listener text must be built from 12 and 9, and the title text must end with Tune.
		assertTrue(shoutcast, shoutcast.contains(app.getString(R.string.metadata_current_listeners, 12, 9)));
		assertTrue(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.title_text).endsWith("Tune"));
		closeInfo();

		// A stream whose status page fails shows its title alone, and is remembered: asking again
		// shows the same at once, without asking the server again.
		for (int ask = 0; ask < 2; ask++) {
			context(2, R.string.audio_context_menu_track_info);
			info = ShadowDialog.getLatestDialog();
			assertEquals(files[2], text(info.getWindow().getDecorView(), R.id.title_text));
			assertEquals(View.GONE, info.getWindow().getDecorView().findViewById(R.id.shoutcast_text).getVisibility());
			closeInfo();
		}
		// Only the first ask reached the 404 server; the second used the remembered failure.
		assertEquals(1, hits[0]);
	}

	@Test
	public void gettingTrackInfoWithNoItemToDescribeEndsInTheToast() throws Exception {
		// The "getting track info" dialog shown with no item (cleared by a request that finished).
		activity.showDialog(3);
		// Idling runs the dialog's preparation; with nothing to describe, a toast is the result.
		ShadowLooper.idleMainLooper();
		assertEquals(app.getString(R.string.unable_to_get_track_info), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void ringtoneNotificationAndAlarmReachSetRingtoneService() throws Exception {
		int[] types = {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM};
		int[] titles = {R.string.audio_context_menu_ringtone, R.string.audio_context_menu_notification_sound,
				R.string.audio_context_menu_alarm_sound};
		for (int i = 0; i < types.length; i++) {
			context(0, titles[i]);
			// Takes the intent this entry sent, so started ends empty when each entry sends
			// exactly one.
			Intent intent = started.remove(started.size() - 1);
			assertEquals(SetRingtoneService.class.getName(), intent.getComponent().getClassName());
			assertEquals(types[i], intent.getIntExtra(SetRingtoneService.EXTRA_RINGTONE_TYPE, 0));
			assertEquals(playlist().getItem(0).getUri(), ((AudioItem) intent.getParcelableExtra(SetRingtoneService.EXTRA_AUDIO_ITEM)).getUri());
		}
		// Without a phone radio the ringtone entry is not offered; without storage nothing is sent.
		shadowOf(app.getSystemService(TelephonyManager.class)).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
		// With no phone radio the ringtone entry is absent, so context clicks nothing and nothing
		// is sent.
		context(0, R.string.audio_context_menu_ringtone);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		context(0, R.string.audio_context_menu_alarm_sound);
		assertEquals(app.getString(R.string.unable_to_set_no_external_storage, app.getString(R.string.alarm_sound)),
				ShadowToast.getTextOfLatestToast());
		// Neither the absent entry nor the unmounted storage started a service.
		assertTrue(started.isEmpty());
	}

	@Test
	public void shareFromTheContextMenuAndTheOptionsMenu() throws Exception {
		context(0, R.string.audio_context_menu_share);
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// The shared text names the tapped row's track title.
		assertEquals(app.getString(R.string.listening_to, playlist().getItem(0).getTitle()), share.getStringExtra(Intent.EXTRA_TEXT));
		playFirstRow();
		menu(R.id.share);
		share = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// Once a track is playing, the options-menu share uses the service's now-playing text.
		assertEquals(app.getString(R.string.listening_to, service.getNowPlayingText()), share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void aboutGoToCurrentTrackAndRotation() throws Exception {
		menu(R.id.about);
		assertEquals(app.getString(R.string.about_dialog_title, app.getString(R.string.app_name)),
				shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle());
		ShadowDialog.getLatestDialog().dismiss();
		menu(R.id.goto_current_track);
		// Before anything plays there is no current track, so a toast is shown.
		assertEquals(app.getString(R.string.no_current_track), ShadowToast.getTextOfLatestToast());

		playFirstRow();
		tap(R.id.next);
		int toasts = ShadowToast.shownToastCount();
		menu(R.id.goto_current_track);
		// With a track playing no toast is added, and the list selects row 1, the track reached by
		// next.
		assertEquals(toasts, ShadowToast.shownToastCount());
		assertEquals(1, list().getSelectedItemPosition());
		context(0, R.string.audio_context_menu_track_info);
		// recreate destroys and rebuilds the activity as a rotation would; playback and the
		// showing info dialog are expected to survive.
		controller.recreate();
		activity = controller.get();
		pump();
		assertEquals(PlayerState.Playing, service.getState());
		assertEquals(View.VISIBLE, view(R.id.pause).getVisibility());
		Dialog info = ShadowDialog.getLatestDialog();
		assertTrue(info.isShowing());
		assertEquals(playlist().getItem(0).getTitle(), text(info.getWindow().getDecorView(), R.id.title_text));

		// Rotated while an asset's info is still being fetched, the screen comes back. Android
		// prepares the restored "getting track info" dialog before the playlist has loaded again.
		closeInfo();
		// From here on async tasks never run, so the info request stays pending across the
		// recreate.
		ShadowPausedAsyncTask.overrideExecutor(task -> { });
		context(0, R.string.audio_context_menu_track_info);
		controller.recreate();
		activity = controller.get();
		// Shows the getting-track-info dialog on the new activity before pump, matching Android
		// restoring it before the playlist loads again.
		activity.showDialog(3);
		pump();
		// The restored screen still lists every track.
		assertEquals(playlist().size(), list().getCount());
	}

	@Test
	public void refreshRunsTheManagerAndRedrawsTheList() throws Exception {
		Menu menu = new PopupMenu(activity, view(R.id.play)).getMenu();
		activity.onCreateOptionsMenu(menu);
		// Screens without remote or stream tracks offer no refresh entry, and the test ends there
		// for them.
		if (!Playlist.isExpandable(app, res("array", screen + "_track_types"), res("array", screen + "_track_files"))) {
			assertNull(menu.findItem(R.id.refresh));
			return;
		}
		// Launching an expandable screen runs LOAD and then EXPAND on its manager.
		assertEquals(Arrays.asList("LOAD", "EXPAND"), managerActions);
		Object before = list().getItemAtPosition(0);
		menu(R.id.refresh);
		assertEquals("EXPAND", managerActions.get(managerActions.size() - 1));
		// Refresh rebuilds the list's items, so the first row holds a new object.
		assertNotSame(before, list().getItemAtPosition(0));
		assertEquals(playlist().getItem(0).getTitle(), text(list().getChildAt(0), R.id.row_title));
		// Pausing and stopping the screen makes it save the playlist to the screen's JSON file.
		controller.pause().stop();
		pump();
		assertEquals("SAVE", managerActions.get(managerActions.size() - 1));
		assertTrue(app.getFileStreamPath(screen + "_playlist.json").exists());
	}
}
