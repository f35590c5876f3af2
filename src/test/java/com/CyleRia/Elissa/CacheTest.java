/*
 * Runs AudioCacheService end to end against a local HttpServer with four paths: a 2 KB audio file,
 * an HTML page, a 404, and a slow file sent in paused 1 KB chunks. start keeps one controller per
 * service class as Android does; await starts every service the app asked for, idles the main
 * looper and polls the broadcasts a receiver collects. The tests cover a download and a repeat
 * hit, rejected responses and missing storage, cancelling, deleting, and saving the cache then
 * loading it into a new instance.
 */
package com.CyleRia.Elissa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** AudioCacheService with FileDownloader, AudioCacheSaver and AudioCacheLoader, started as Android starts them. */
@RunWith(RobolectricTestRunner.class)
public class CacheTest {
	/**
	 * Prefix of every extra key that the cache commands and broadcasts use.
	 */
	private static final String X = "com.CyleRia.Elissa.extra.";
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
	private final List<Intent> broadcasts = new ArrayList<>();
	private Application app;
	private HttpServer server;
	private final ExecutorService pool = Executors.newCachedThreadPool();
	/**
	 * Written on the server's pool threads and read on the test thread, so volatile makes the
	 * recorded Accept header visible.
	 */
	private volatile String accept;
	private int startId;

	@Before
	public void setUp() throws IOException {
		app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Port 0 lets the system choose a free port; url reads it back.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/track.mp3", ex -> {
			accept = ex.getRequestHeaders().getFirst("Accept");
			answer(ex, 200, "audio/mpeg", 2048, 0);
		});
		// The status and the .mp3 name look right, but the text/html type is expected to end the
		// download in ERROR.
		server.createContext("/page.mp3", ex -> answer(ex, 200, "text/html; charset=utf-8", 100, 0));
		server.createContext("/missing.mp3", ex -> answer(ex, 404, "audio/mpeg", 10, 0));
		// 300 chunks of 1 KB with 20 ms after each keeps the transfer going for about six seconds,
		// long enough to cancel it midway.
		server.createContext("/slow.mp3", ex -> answer(ex, 200, "audio/mpeg", 300, 20));
		server.setExecutor(pool);
		server.start();
		IntentFilter filter = new IntentFilter();
		for (String a : new String[] {"DOWNLOADED", "ALREADY_IN_CACHE", "DOWNLOADING", "DELETED", "STATUS_CHANGE", "SAVED", "LOADED", "ERROR"}) {
			filter.addAction("com.CyleRia.Elissa.AudioCache.broadcast." + a);
		}
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				broadcasts.add(intent);
			}
		}, filter, Context.RECEIVER_NOT_EXPORTED);
	}

	@After
	public void tearDown() {
		server.stop(0);
		// shutdownNow interrupts a handler still sleeping in answer, which catches the interrupt
		// and returns.
		pool.shutdownNow();
	}

	/** Serves size bytes at once, or, with a pause, size chunks of 1 KB with pauseMs after each. */
	private static void answer(HttpExchange ex, int code, String type, int size, int pauseMs) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		// A length of 0 sends the paused answers chunked, since their total is not declared up
		// front; the others send an exact length.
		ex.sendResponseHeaders(code, pauseMs > 0 ? 0 : size);
		try (OutputStream out = ex.getResponseBody()) {
			for (int i = 0; i < (pauseMs > 0 ? size : 1); i++) {
				out.write(new byte[pauseMs > 0 ? 1024 : size]);
				out.flush();
				Thread.sleep(pauseMs);
			}
		} catch (IOException | InterruptedException e) {
			// the client went away (a cancelled download)
		}
	}

	private String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	/** Starts a service from an intent as Android does: one instance per class, created on its first start. */
	@SuppressWarnings("unchecked")
	private Service start(Intent intent) {
		String name = intent.getComponent().getClassName();
		ServiceController<? extends Service> controller = services.get(name);
		try {
			if (controller == null) {
				// The class name in the intent's component picks the controller; a later start
				// swaps only the intent, so state held by the instance survives between commands.
				controller = Robolectric.buildService((Class<? extends Service>)Class.forName(name), intent).create();
				services.put(name, controller);
			} else {
				controller.withIntent(intent);
			}
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
		controller.startCommand(0, ++startId);
		return controller.get();
	}

	private AudioCacheService command(String action, String extra, String value) {
		Intent intent = new Intent("com.CyleRia.Elissa.AudioCache.action." + action, null, app, AudioCacheService.class);
		intent.putExtra(X + extra, value);
		return (AudioCacheService)start(intent);
	}

	/** Runs the services the app started and the main looper until the app broadcasts action. */
	private Intent await(String action) throws InterruptedException {
		// At most 1000 rounds of about 10 ms, roughly ten seconds, before failing with the
		// statuses seen so far.
		for (int i = 0; i < 1000; i++) {
			Intent started;
			// Robolectric only records startService calls, so each service the app started is run
			// here by hand.
			while ((started = shadowOf(app).getNextStartedService()) != null) {
				start(started);
			}
			ShadowLooper.idleMainLooper();
			for (Intent b : broadcasts) {
				// Matching the suffix after a dot lets await take the short action name, such as
				// DOWNLOADED.
				if (b.getAction().endsWith("." + action)) {
					return b;
				}
			}
			Thread.sleep(10);
		}
		fail("no " + action + " in " + statuses());
		return null;
	}

	private List<String> statuses() {
		List<String> result = new ArrayList<>();
		for (Intent b : broadcasts) {
			if (b.getAction().endsWith("STATUS_CHANGE")) {
				result.add(b.getStringExtra(X + "STATUS"));
			}
		}
		return result;
	}

	@Test
	public void downloadCachesTheFileThenFindsItInCache() throws Exception {
		String uri = url("/track.mp3");
		AudioCacheService service = command("DOWNLOAD", "FROM_URI", uri);
		String path = await("DOWNLOADED").getStringExtra(X + "TO_PATH");
		assertEquals("audio/*", accept);
		assertTrue(service.isCached(uri));
		assertTrue(path.startsWith(service.getCacheDirectory() + "/"));
		assertEquals(2048, new File(path).length());
		command("DOWNLOAD", "FROM_URI", uri);
		assertEquals(path, await("ALREADY_IN_CACHE").getStringExtra(X + "TO_PATH"));
		// The second request added no status, so the list holds only the first download's four
		// steps, in order.
		assertEquals(Arrays.asList("QUEUED", "DOWNLOADING", "DOWNLOADED", "READY"), statuses());
	}

	@Test
	public void htmlOrHttpErrorOrNoStorageCachesNothing() throws Exception {
		for (String path : new String[] {"/page.mp3", "/missing.mp3"}) {
			String uri = url(path);
			broadcasts.clear();
			AudioCacheService service = command("DOWNLOAD", "FROM_URI", uri);
			// Both the HTML page and the 404 must end in ERROR, with neither the file nor a .part
			// file left behind.
			assertTrue(await("ERROR").getStringExtra(X + "FILE").contains(path));
			assertEquals(CacheState.ERROR, service.getStatus(uri));
			assertFalse(service.isCached(uri));
			assertFalse(new File(service.getFilePath(uri)).exists());
			assertFalse(new File(service.getFilePath(uri) + ".part").exists());
		}
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		AudioCacheService service = command("DOWNLOAD", "FROM_URI", url("/track.mp3"));
		// With storage removed, the command starts no helper service and records no entry for the
		// uri.
		assertNull(shadowOf(app).peekNextStartedService());
		assertFalse(service.hasItem(url("/track.mp3")));
	}

	@Test
	public void cancelStopsASlowDownload() throws Exception {
		String uri = url("/slow.mp3");
		AudioCacheService service = command("DOWNLOAD", "FROM_URI", uri);
		// Waiting for DOWNLOADING makes sure the transfer is under way before it is cancelled.
		await("DOWNLOADING");
		service.cancelDownload(uri);
		// Cleared after cancelDownload but before the looper runs again, so the next STATUS_CHANGE
		// that await finds is the one the cancel produced.
		broadcasts.clear();
		await("STATUS_CHANGE");
		assertEquals(Arrays.asList("CANCELLED"), statuses());
		assertFalse(service.isCached(uri));
		assertFalse(new File(service.getFilePath(uri)).exists());
		assertFalse(new File(service.getFilePath(uri) + ".part").exists());
	}

	@Test
	public void deleteRemovesTheCachedFile() throws Exception {
		String uri = url("/track.mp3");
		AudioCacheService service = command("DOWNLOAD", "FROM_URI", uri);
		String path = await("DOWNLOADED").getStringExtra(X + "TO_PATH");
		command("DELETE", "FROM_URI", uri);
		// DELETED reports the same path the download wrote, and both the file and the cached flag
		// are gone.
		assertEquals(path, await("DELETED").getStringExtra(X + "TO_PATH"));
		assertFalse(new File(path).exists());
		assertFalse(service.isCached(uri));
	}

	@Test
	public void savedCacheLoadsIntoAFreshService() throws Exception {
		String uri = url("/track.mp3");
		AudioCacheService first = command("DOWNLOAD", "FROM_URI", uri);
		String path = await("DOWNLOADED").getStringExtra(X + "TO_PATH");
		command("SAVE_CACHE", "FILENAME", "test_cache.dat");
		assertEquals("test_cache.dat", await("SAVED").getStringExtra(X + "FILENAME"));
		// Destroying the first instance and dropping its controller makes the next command build a
		// fresh service.
		services.remove(AudioCacheService.class.getName()).destroy();
		broadcasts.clear();
		AudioCacheService fresh = command("LOAD_CACHE", "FILENAME", "test_cache.dat");
		assertEquals("test_cache.dat", await("LOADED").getStringExtra(X + "FILENAME"));
		assertNotSame(first, fresh);
		assertTrue(fresh.isCached(uri));
		assertEquals(path, fresh.getFilePath(uri));
		// The loaded entry keeps the first instance's path and its DOWNLOADED state.
		assertEquals(CacheState.DOWNLOADED, fresh.getStatus(uri));
	}
}
