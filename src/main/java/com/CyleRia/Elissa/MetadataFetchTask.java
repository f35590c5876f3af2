package com.CyleRia.Elissa;

import android.os.AsyncTask;
import android.text.Html;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads a live stream's status from the SHOUTcast server's /7.html page, off the UI thread, and
 * hands it to the LoadCallback on the UI thread. execute takes the stream URI; on failure onError
 * gets that same URI, so callers can remember it and not ask the server again, and the stream is
 * then shown as LoadedTrack.empty(), as callers show a stream they remember.
 */
public final class MetadataFetchTask extends AsyncTask<String, Void, LoadedTrack> implements CancellableTask {
	/** The server could not be reached or its page is not a status line. */
	public static final int LOAD_FAILED = -1;
	/** The server answered with an HTTP status other than 200. */
	public static final int LOAD_RECEIVED_HTTP_ERROR = -3;
	private LoadCallback callback;
	private String uri;
	private int errorCode;

	public MetadataFetchTask(LoadCallback callback) {
		this.callback = callback;
	}

	@Override
	protected final LoadedTrack doInBackground(String ... uris) {
		uri = uris[0];
		HttpURLConnection connection = null;
		try {
			URL stream = new URL(uri);
			connection = (HttpURLConnection) new URL(stream.getProtocol(), stream.getHost(), stream.getPort(), "/7.html").openConnection();
			// A SHOUTcast v1 server sends the status page to browsers and the stream to other agents.
			connection.setRequestProperty("User-Agent", "Mozilla/5.0");
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				errorCode = LOAD_RECEIVED_HTTP_ERROR;
				return null;
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			String line = reader.readLine();
			reader.close();
			// The page is one line; its text is the seven fields, and the song title may hold commas.
			String[] fields = line == null ? new String[0] : Html.fromHtml(line).toString().trim().split(",", 7);
			if (fields.length == 7) {
				return new LoadedTrack(Integer.parseInt(fields[0].trim()), Integer.parseInt(fields[1].trim()), Integer.parseInt(fields[2].trim()), Integer.parseInt(fields[3].trim()), Integer.parseInt(fields[4].trim()), Integer.parseInt(fields[5].trim()), fields[6]);
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		catch (NumberFormatException e) {
			e.printStackTrace();
		}
		finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		errorCode = LOAD_FAILED;
		return null;
	}

	@Override
	protected final void onCancelled() {
		callback = null;
	}

	@Override
	protected final void onPostExecute(LoadedTrack track) {
		if (isCancelled() || callback == null) {
			return;
		}
		if (track != null) {
			callback.onLoaded(track);
		} else {
			callback.onError(uri, errorCode);
			callback.onLoaded(LoadedTrack.empty());
		}
	}
}
