package com.CyleRia.Elissa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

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

@RunWith(RobolectricTestRunner.class)
public class ScreenAudio137600Test {
	private final Application app = RuntimeEnvironment.getApplication();
	private AudioService service;
	private Audio137600 activity;

	@Before
	public void setUp() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		service = Robolectric.buildService(AudioService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class), service.onBind(null));
		activity = Robolectric.buildActivity(Audio137600.class).setup().get();
		runStarted();
	}

	private void runStarted() throws Exception {
		ShadowLooper.idleMainLooper();
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ShadowLooper.idleMainLooper()) {
			Class<?> started = Class.forName(intent.getComponent().getClassName());
			if (started == AudioService.class) {
				service.onStartCommand(intent, 0, 1);
			} else if (IntentService.class.isAssignableFrom(started)) {
				Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
				handle.setAccessible(true);
				handle.invoke(Robolectric.buildService(started.asSubclass(IntentService.class)).create().get(), intent);
			}
		}
	}

	@Test
	public void pausedTimeBlinks() throws Exception {
		ListView list = activity.getListView();
		shadowOf(list).populateItems();
		shadowOf(list).performItemClick(0);
		runStarted();
		assertEquals(PlayerState.Playing, service.getState());
		assertEquals("Morning Tone", ((TextView) activity.findViewById(R.id.track_title)).getText().toString());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.pause).getVisibility());
		assertEquals(60000, ((SeekBar) activity.findViewById(R.id.seekbar)).getMax());
		activity.findViewById(R.id.pause).performClick();
		runStarted();
		assertEquals(PlayerState.Paused, service.getState());
		TextView time = (TextView) activity.findViewById(R.id.time_current);
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		int first = time.getVisibility();
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		assertTrue(first != time.getVisibility());
		activity.findViewById(R.id.play).performClick();
		runStarted();
		assertEquals(PlayerState.Playing, service.getState());
		assertEquals(View.VISIBLE, time.getVisibility());
	}
}
