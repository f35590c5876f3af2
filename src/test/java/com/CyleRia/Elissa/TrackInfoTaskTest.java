package com.CyleRia.Elissa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import com.sun.net.httpserver.HttpServer;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class TrackInfoTaskTest {
	private static final String ASSET = "Audio136692/playlist_597898_499528_136692/morning_tone.ogg";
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
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext(path, exchange -> {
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
		task.get(10, TimeUnit.SECONDS);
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
	public void assetTagsReachTheCallback() throws Exception {
		DataSource.setFileDescriptorTransform((fd, offset) -> "apk@" + offset);
		AssetFileDescriptor afd = RuntimeEnvironment.getApplication().getAssets().openFd(ASSET);
		DataSource source = DataSource.toDataSource("apk@" + afd.getStartOffset());
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_TITLE, "Morning Tone");
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST, "Elissa");
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Tones");
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, "2016");
		MetadataLoadTask task = new MetadataLoadTask(results::add);
		task.execute(afd);
		finish(task);
		TrackInfo info = (TrackInfo) results.get(0);
		// No artist tag: the album artist stands in.
		assertEquals("Morning Tone", info.title);
		assertEquals("Elissa", info.getArtist());
		assertEquals("Tones", info.getAlbum());
		assertEquals("2016", info.getYear());
	}

	@Test
	public void remoteFileTagsReachTheCallback() throws Exception {
		byte[] ogg;
		try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(ASSET)) {
			ogg = in.readAllBytes();
		}
		String uri = serve("/tones/morning_tone.ogg", 200, ogg) + "/tones/morning_tone.ogg";
		// The retriever is shadowed: it reads no bytes, so the file's tags are registered for its URI.
		DataSource source = DataSource.toDataSource(uri, new HashMap<String, String>());
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Elissa");
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Tones");
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, "2016");
		StreamInfoTask task = new StreamInfoTask(results::add);
		task.execute(uri);
		finish(task);
		TrackInfo info = (TrackInfo) results.get(0);
		assertEquals("Elissa", info.getArtist());
		assertEquals("Tones", info.getAlbum());
		assertEquals("2016", info.getYear());
	}

	@Test
	public void liveStreamStatusComesFromItsSevenHtmlPage() throws Exception {
		String base = serve("/7.html", 200, "<html><body>12,1,30,100,9,128,Tune, Part 1</body></html>".getBytes("UTF-8"));
		fetch(base + "/;stream.mp3");
		LoadedTrack track = (LoadedTrack) results.get(0);
		assertEquals(12, track.getCurrentListeners());
		assertEquals(1, track.getStatus());
		assertEquals(9, track.getUniqueListeners());
		assertEquals(128, track.getBitrate());
		assertEquals("Tune, Part 1", track.getSongTitle());
	}

	@Test
	public void refusedServerBadPageAndHttpErrorReportTheStreamUriThenAnEmptyTrack() throws Exception {
		int closedPort;
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		fetch("http://127.0.0.1:" + closedPort + "/");
		String page = serve("/7.html", 200, "<html><body>Not a status page</body></html>".getBytes("UTF-8"));
		fetch(page + "/live");
		server.stop(0);
		String missing = serve("/other", 200, new byte[0]);
		fetch(missing + "/live");
		assertEquals("http://127.0.0.1:" + closedPort + "/ -1", results.get(0));
		assertSame(LoadedTrack.empty(), results.get(1));
		assertEquals(page + "/live -1", results.get(2));
		assertEquals(missing + "/live -3", results.get(4));
	}

}
