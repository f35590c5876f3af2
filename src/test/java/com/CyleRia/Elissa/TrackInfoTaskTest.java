/*
 * Tests how MetadataFetchTask reports failures, first against a port with no listener and then
 * against local JDK HTTP servers. Each fetch runs the task, waits for its background part, and
 * drains the main looper, so callbacks land in results in fetch order. serve replaces the single
 * server field, and stopServer shuts down whichever server is left after each test.
 */
package com.CyleRia.Elissa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.os.AsyncTask;
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class TrackInfoTaskTest {
	/**
	 * onLoaded adds the track and onError adds "uri code", so each fetch appends its entries in
	 * order.
	 */
	private final List<Object> results = new ArrayList<>();
	private HttpServer server;

	@After
	public void stopServer() {
		if (server != null) {
			server.stop(0);
		}
	}

	/** Serves body with status code at path on 127.0.0.1 and returns the server's base URL. */
	private String serve(String path, int code, byte[] body) throws Exception {
		// Port 0 lets the system choose a free port, and the chosen port is read back for the URL.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext(path, exchange -> {
			// A length of 0, used for the empty body, makes HttpServer send a chunked response
			// with no data.
			exchange.sendResponseHeaders(code, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** Waits for the background part, then runs onPostExecute on the main looper. */
	private void finish(AsyncTask<?, ?, ?> task) throws Exception {
		// The timeout turns a hung request into a failed test rather than a blocked run.
		task.get(10, TimeUnit.SECONDS);
		// onPostExecute is posted to the main looper, so the callbacks run only once it is
		// drained.
		ShadowLooper.idleMainLooper();
	}

	private MetadataFetchTask fetch(String uri) throws Exception {
		MetadataFetchTask task = new MetadataFetchTask(new LoadCallback() {
			public void onLoaded(LoadedTrack track) {
				results.add(track);
			}

			public void onError(String failedUri, int code) {
				results.add(failedUri + " " + code);
			}
		});
		task.execute(uri);
		finish(task);
		return task;
	}

	@Test
	public void refusedServerBadPageAndHttpErrorReportTheStreamUriThenAnEmptyTrack() throws Exception {
		int closedPort;
		// Binding and then closing a socket yields a port with no listener, so the connection is
		// refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		fetch("http://127.0.0.1:" + closedPort + "/");
		String page = serve("/7.html", 200, "<html><body>Not a status page</body></html>".getBytes("UTF-8"));
		fetch(page + "/live");
		// Only one server is kept in the field, so the first is stopped before the second is
		// started.
		server.stop(0);
		String missing = serve("/other", 200, new byte[0]);
		fetch(missing + "/live");
		// Each failing fetch adds an error entry and then the shared empty track, so the third
		// fetch's error sits at index 4.
		assertEquals("http://127.0.0.1:" + closedPort + "/ -1", results.get(0));
		assertSame(LoadedTrack.empty(), results.get(1));
		assertEquals(page + "/live -1", results.get(2));
		// The server answers only /other, and the task's request is reported with code -3. In
		// contrast, a 200 page that is not a status page gives -1.
		assertEquals(missing + "/live -3", results.get(4));
	}
}
