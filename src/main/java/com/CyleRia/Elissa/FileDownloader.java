/*
 * Each start command registers its FROM_URI in the running set and hands the intent to a new
 * thread that runs download, so several different URIs download at once. download streams the
 * response into the ".part" file, polls the cancelled set between reads, then clears the URI from
 * both sets before broadcasting the outcome. The running set's monitor guards both sets and
 * lastStartId, and the last thread to finish stops the service.
 */
package com.CyleRia.Elissa;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;

/**
 * Downloads FROM_URI to TO_PATH on a thread of its own, sending ACCEPT_HEADER and refusing an
 * answer of one of the UNACCEPTABLE_MIME_TYPES. It broadcasts DOWNLOADING, then DOWNLOADED,
 * CANCELLED or ERROR. The file is written under a ".part" name and renamed once complete, so a
 * cancelled or failed download leaves no file at TO_PATH. The CANCEL action stops the running
 * download of its FROM_URI.
 */
public class FileDownloader extends Service {
	/**
	 * URIs with a download thread in progress; its monitor also guards cancelled and lastStartId.
	 */
	private final HashSet<String> running = new HashSet<String>();
	/**
	 * A URI lands here only while it is running, and download removes it at the end, so a stale
	 * cancel never stops a later download of the same URI.
	 */
	private final HashSet<String> cancelled = new HashSet<String>();
	private int lastStartId;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, final int startId) {
		String uri = intent.getStringExtra("com.CyleRia.Elissa.extra.FROM_URI");
		synchronized (running) {
			// Every command, cancels included, updates this, so a finishing thread's stopSelf uses
			// the newest id.
			lastStartId = startId;
			if ("com.CyleRia.Elissa.FileDownloader.action.CANCEL".equals(intent.getAction())) {
				if (running.contains(uri)) {
					cancelled.add(uri);
				}
				return Service.START_NOT_STICKY;
			}
			// A uri already downloading is not started twice.
			if (uri == null || !running.add(uri)) {
				return Service.START_NOT_STICKY;
			}
		}
		new Thread(new Runnable() {
			public void run() {
				download(intent);
				synchronized (running) {
					// Checked under the same lock that onStartCommand adds under, so a download
					// registered meanwhile keeps the service running.
					if (running.isEmpty()) {
						stopSelf(lastStartId);
					}
				}
			}
		}).start();
		return Service.START_NOT_STICKY;
	}

	private boolean isCancelled(String uri) {
		synchronized (running) {
			return cancelled.contains(uri);
		}
	}

	void download(Intent intent) {
		String uri = intent.getStringExtra("com.CyleRia.Elissa.extra.FROM_URI");
		String toPath = intent.getStringExtra("com.CyleRia.Elissa.extra.TO_PATH");
		String accept = intent.getStringExtra("com.CyleRia.Elissa.extra.ACCEPT_HEADER");
		ArrayList<String> refused = intent.getStringArrayListExtra("com.CyleRia.Elissa.extra.UNACCEPTABLE_MIME_TYPES");
		File part = new File(toPath + ".part");
		boolean stopped = false;
		String error = null;
		HttpURLConnection connection = null;
		broadcast("DOWNLOADING", intent, null);
		try {
			connection = (HttpURLConnection)new URL(uri).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			if (accept != null) {
				connection.setRequestProperty("Accept", accept);
			}
			int code = connection.getResponseCode();
			String type = connection.getContentType();
			if (code != HttpURLConnection.HTTP_OK) {
				error = "HTTP " + code + " for " + uri;
			} else if (type != null && refused != null && refused.contains(type.split(";")[0].trim().toLowerCase(Locale.US))) {
				error = "Refused content type " + type + " for " + uri;
			} else {
				InputStream in = connection.getInputStream();
				OutputStream out = new FileOutputStream(part);
				try {
					byte[] buffer = new byte[8192];
					int count;
					// Cancellation is checked after each read of up to 8192 bytes; once read
					// returns -1 the check is skipped, so a cancel after the last chunk still ends
					// as DOWNLOADED.
					while ((count = in.read(buffer)) != -1 && !(stopped = isCancelled(uri))) {
						out.write(buffer, 0, count);
					}
				} finally {
					out.close();
					in.close();
				}
				if (!stopped && !part.renameTo(new File(toPath))) {
					error = "Unable to write " + toPath;
				}
			}
		} catch (IOException e) {
			error = e.toString();
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
			// Runs on every path; after a successful rename the ".part" file no longer exists, so
			// this removes only leftovers.
			part.delete();
			synchronized (running) {
				running.remove(uri);
				cancelled.remove(uri);
			}
		}
		// CANCELLED takes precedence over ERROR, and ERROR over DOWNLOADED.
		broadcast(stopped ? "CANCELLED" : (error != null ? "ERROR" : "DOWNLOADED"), intent, error);
	}

	/**
	 * Echoes FROM_URI, TO_PATH and AUTOPLAY (false when absent) so receivers can match the event
	 * to its request.
	 */
	private void broadcast(String event, Intent download, String error) {
		Intent intent = new Intent("com.CyleRia.Elissa.FileDownloader.broadcast." + event);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.CyleRia.Elissa.extra.FROM_URI", download.getStringExtra("com.CyleRia.Elissa.extra.FROM_URI"));
		intent.putExtra("com.CyleRia.Elissa.extra.TO_PATH", download.getStringExtra("com.CyleRia.Elissa.extra.TO_PATH"));
		intent.putExtra("com.CyleRia.Elissa.extra.AUTOPLAY", download.getBooleanExtra("com.CyleRia.Elissa.extra.AUTOPLAY", false));
		if (error != null) {
			intent.putExtra("com.CyleRia.Elissa.extra.ERROR_MESSAGE", error);
		}
		sendBroadcast(intent);
	}
}
