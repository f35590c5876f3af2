/*
 * Launches one screen activity under Robolectric with native graphics, prints its visible view
 * tree and writes a PNG of its window. The screen class is looked up by name from the screen
 * system property. AudioService is wired so that binds reach its binder, and IntentService
 * subclasses the screen starts are run in place; other started services are taken off the queue
 * without running. Only then is the window printed and drawn. main runs the single test through
 * JUnit and turns its result into the process exit code.
 */
package com.CyleRia.Elissa;

import android.app.Activity;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;

/**
 * The host's part of the start: launches the screen named by -Dscreen as Android does, prints its
 * visible views and saves a PNG of its window under target/screenshots/.
 * Run with: mvn -q test-compile exec:exec -Dscreen=Audio137231
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {
	/**
	 * Exits 0 when the launch test passes and 1 otherwise, so a build step can check the result.
	 */
	public static void main(String[] args) {
		System.exit(JUnitCore.runClasses(LaunchApp.class).wasSuccessful() ? 0 : 1);
	}

	@Test
	public void launch() throws Exception {
		// Defaults to Audio137231 when -Dscreen is absent; the value is joined to the package
		// name, so it must be a simple class name.
		String screen = System.getProperty("screen", "Audio137231");
		Class<? extends Activity> type;
		try {
			// A class that exists but is not an Activity makes asSubclass throw
			// ClassCastException; only a class that cannot be found is reported, and the test then
			// ends as a pass.
			type = Class.forName("com.CyleRia.Elissa." + screen).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			System.out.println("There is no screen " + screen + ".");
			return;
		}
		// Every data source the media player shadow sees reports a 60000 ms duration and no
		// preparation delay, so playback can be prepared without real audio.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		// As Android does, a bind to AudioService reaches the service's own binder.
		AudioService service = Robolectric.buildService(AudioService.class).create().get();
		// Registered before the activity is built, so the bind the screen makes during setup
		// reaches this service instance.
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
			new ComponentName(RuntimeEnvironment.getApplication(), AudioService.class), service.onBind(null));
		// setup drives create, start, post-create, resume and visible, so the screen is fully
		// shown here.
		Activity activity = Robolectric.buildActivity(type).setup().get();
		// Runs posted main-thread work, such as bind callbacks, before started services are looked
		// at.
		ShadowLooper.idleMainLooper();
		// As Android does, the intent services the screen starts run: its playlist manager loads or
		// expands the playlist and broadcasts it back.
		for (Intent intent; (intent = Shadows.shadowOf(activity.getApplication()).getNextStartedService()) != null; ShadowLooper.idleMainLooper()) {
			// Each pass takes one started-service intent. Idling after it lets broadcasts that
			// service sent reach the screen before the next intent is taken, and the loop ends
			// when none is left.
			Class<?> started = Class.forName(intent.getComponent().getClassName());
			if (IntentService.class.isAssignableFrom(started)) {
				// onHandleIntent is protected, so reflection calls it directly on the test thread
				// instead of on the background worker a real IntentService would use.
				Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
				handle.setAccessible(true);
				// A fresh service instance handles each intent.
				handle.invoke(Robolectric.buildService(started.asSubclass(IntentService.class)).create().get(), intent);
			}
		}
		View root = activity.getWindow().getDecorView();
		print(root, "");
		// setup has laid out the decor view, so its width and height size the bitmap; a zero size
		// would make createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(bitmap));
		File file = new File("target/screenshots/" + screen + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// Quality 100 is ignored for PNG, which is lossless.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Saved " + file.getAbsolutePath());
	}

	/**
	 * Prints views depth first, adding two spaces per level; a view that is not VISIBLE is skipped
	 * together with its whole subtree.
	 */
	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Views with NO_ID (-1) print no id; a positive id is shown by its resource entry name,
		// for example #play.
		String id = view.getId() > 0 ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
		// TextView subclasses, buttons included, also print their text in quotes.
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		System.out.println(indent + view.getClass().getSimpleName() + id + text);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent + "  ");
			}
		}
	}
}
