package com.CyleRia.Elissa;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of the start: launches the screen named by -Dscreen as Android does, prints its
 * visible views and saves a PNG of its window under target/screenshots/.
 * Run with: mvn -q test-compile exec:exec -Dscreen=Audio137231
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {
	public static void main(String[] args) {
		org.junit.runner.Result result = JUnitCore.runClasses(LaunchApp.class);
		result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void launch() throws Exception {
		String screen = System.getProperty("screen", "Audio137231");
		Class<? extends Activity> type;
		try {
			type = Class.forName("com.CyleRia.Elissa." + screen).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			System.out.println("Screen " + screen + " is not in the build yet.");
			return;
		}
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		Map<Class<?>, Service> services = new HashMap<>();
		bind(services, AudioService.class);
		Activity activity = Robolectric.buildActivity(type).setup().get();
		runStartedServices(services);
		View root = activity.getWindow().getDecorView();
		print(root, "");
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(bitmap));
		File file = new File("target/screenshots/" + screen + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Saved " + file.getAbsolutePath());
	}

	/** As Android does: bindService hands the screen the service's real binder. */
	static Service bind(Map<Class<?>, Service> services, Class<? extends Service> type) {
		Application app = RuntimeEnvironment.getApplication();
		Service service = Robolectric.buildService(type).create().get();
		services.put(type, service);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, type), service.onBind(null));
		return service;
	}

	/**
	 * As Android does: every intent passed to startService reaches its service (an IntentService
	 * handles it on the spot), until the screen has nothing more to start.
	 */
	static void runStartedServices(Map<Class<?>, Service> services) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ShadowLooper.idleMainLooper();
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ShadowLooper.idleMainLooper()) {
			if (intent.getAction() == null) {
				// Robolectric lists bindService intents too; AudioService binds the cache with none.
				continue;
			}
			Class<?> type = Class.forName(intent.getComponent().getClassName());
			Service service = services.get(type);
			if (service == null) {
				service = (Service) Robolectric.buildService(type.asSubclass(Service.class), intent).create().get();
				services.put(type, service);
			}
			if (service instanceof IntentService) {
				Method handle = type.getDeclaredMethod("onHandleIntent", Intent.class);
				handle.setAccessible(true);
				handle.invoke(service, intent);
			} else {
				service.onStartCommand(intent, 0, 1);
			}
		}
	}

	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String id = view.getId() > 0 ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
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
