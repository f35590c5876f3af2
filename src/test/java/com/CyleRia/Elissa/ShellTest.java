package com.CyleRia.Elissa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;

import com.actionbarsherlock.internal.view.menu.MenuItemWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ShellTest {
	/** Starts Audio137231 as Android does: a bind to AudioService reaches the service's binder. */
	private static ActivityController<Audio137231> startScreen() {
		// The service is created first so that its onBind returns the same binder the real service
		// would hand out.
		AudioService service = Robolectric.buildService(AudioService.class).create().get();
		// Without this mapping the screen's bindService would never get an onServiceConnected
		// call.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), AudioService.class), service.onBind(null));
		// setup drives the activity through create, start, resume and visible.
		return Robolectric.buildActivity(Audio137231.class).setup();
	}

	@Test
	public void homeGoesBack() {
		Audio137231 screen = startScreen().get();
		// The home item must be reported as handled and must also finish the screen.
		assertTrue(ActionBarHelper.handleOptionsItem(screen, new MenuItemWrapper(new RoboMenuItem(android.R.id.home))));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void launcherStartsScreenOrRunsMarketLink() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ActivityLauncher.launchActivityByName(activity, "Audio137231", "Screen");
		// Drains anything the launcher posted to the main looper before the started intent is
		// read.
		ShadowLooper.idleMainLooper();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Audio137231.class.getName(), started.getComponent().getClassName());
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

		// An unknown screen name must start nothing at all.
		ActivityLauncher.launchActivityByName(activity, "NoSuchScreen", "Screen");
		ShadowLooper.idleMainLooper();
		assertNull(shadowOf(activity).getNextStartedActivity());

		// The expected market URI is built from the same string resource the launcher reads.
		String sub = activity.getString(R.string.Market99867_sublink);
		ActivityLauncher.launchActivityByName(activity, "Market99867", "Market");
		started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals("market://" + sub, started.getDataString());

		// No store handles market://, only a browser handles the web store page.
		shadowOf(activity.getApplication()).checkActivities(true);
		Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/"
				+ (sub.startsWith("details?") || sub.startsWith("developer?") ? "apps/" : "") + sub));
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, new ResolveInfo());
		ActivityLauncher.launchActivityByName(activity, "Market99867", "Market");
		assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());
	}

	@Test
	public void lifecycleReachesAdLayerAndFallbackIndexMovesAndResets() {
		final StringBuilder calls = new StringBuilder();
		// Swaps the static ad network for a subclass that records the order of the lifecycle
		// calls.
		ReflectionHelpers.setStaticField(FallbackNetworkManager.class, "adNetworkOne", new AdNetworkOne() {
			@Override
			void onStart(Activity a) { calls.append("start "); }
			@Override
			void onResume(Activity a) { calls.append("resume "); }
			@Override
			void onPause(Activity a) { calls.append("pause"); }
		});
		Activity activity;
		try {
			// The finally block clears the static field, so no later test sees the recorder.
			activity = startScreen().pause().get();
		} finally {
			ReflectionHelpers.setStaticField(FallbackNetworkManager.class, "adNetworkOne", null);
		}
		assertEquals("start resume pause", calls.toString());

		FallbackNetworkManager manager = new FallbackNetworkManager();
		// The index is static, so it is reset first to drop any value left by earlier tests.
		manager.resetFallback();
		View root = new View(activity);
		// The static index after these three calls, the last one with a null view, is expected to
		// be 2.
		manager.showNextFallback(activity, root);
		manager.showNextFallback(activity, root);
		manager.showNextFallback(activity, null);
		assertEquals(2, (int) ReflectionHelpers.getStaticField(FallbackNetworkManager.class, "currentFallbackIndex"));
		// No network is enabled, so none was chosen or created.
		assertNull(ReflectionHelpers.getStaticField(FallbackNetworkManager.class, "leadBoltNetwork"));
		manager.resetFallback();
		assertEquals(0, (int) ReflectionHelpers.getStaticField(FallbackNetworkManager.class, "currentFallbackIndex"));
	}
}
