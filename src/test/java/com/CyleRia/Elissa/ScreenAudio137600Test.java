/*
 * Tests the blinking current-time view of Audio137600, which the shared screen tests do not cover.
 * Setup gives media a fixed 60000 ms duration, binds the screen to a created AudioService and
 * launches the activity. pump then runs the services the screen started until none remain, sending
 * AudioService commands to that same instance so its state matches the screen.
 */
package com.CyleRia.Elissa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

/** What Audio137600 does beyond the jobs ScreenJobsTest runs for every screen. */
@RunWith(RobolectricTestRunner.class)
public class ScreenAudio137600Test {
	private final Application app = RuntimeEnvironment.getApplication();
	private AudioService service;
	private Audio137600 activity;

	@Before
	public void startScreen() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		service = Robolectric.buildService(AudioService.class).create().get();
		// Registered before the activity is built, so the bind the screen makes during setup gets
		// this service's binder.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class), service.onBind(null));
		activity = Robolectric.buildActivity(Audio137600.class).setup().get();
		pump();
	}

	/** Runs the playlist manager and AudioService commands the screen started. */
	private void pump() throws Exception {
		ShadowLooper.idleMainLooper();
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ShadowLooper.idleMainLooper()) {
			Class<?> started = Class.forName(intent.getComponent().getClassName());
			// AudioService commands go to the bound instance rather than a new one, so getState
			// reflects them.
			if (started == AudioService.class) {
				service.onStartCommand(intent, 0, 1);
			} else if (IntentService.class.isAssignableFrom(started)) {
				Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
				handle.setAccessible(true);
				// Each playlist-manager intent runs on a new IntentService, called through
				// reflection because onHandleIntent is protected.
				handle.invoke(Robolectric.buildService(started.asSubclass(IntentService.class)).create().get(), intent);
			}
		}
	}

	/** Paused, the time blinks; playing, it stays. */
	@Test
	public void theTimeBlinksOnlyWhilePaused() throws Exception {
		// populateItems lays out the list rows, so a click on row 0 reaches the screen's item
		// handler.
		shadowOf(activity.getListView()).populateItems();
		shadowOf(activity.getListView()).performItemClick(0);
		pump();
		activity.findViewById(R.id.pause).performClick();
		pump();
		View time = activity.findViewById(R.id.time_current);
		// Two half-second steps while paused; the visibility read after the first step must differ
		// from the one after the second, showing the view toggled between them.
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		int first = time.getVisibility();
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		assertNotEquals(first, time.getVisibility());
		activity.findViewById(R.id.play).performClick();
		pump();
		// One full second after play, the time view is expected to stay VISIBLE.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(PlayerState.Playing, service.getState());
		assertEquals(View.VISIBLE, time.getVisibility());
	}
}
