package com.CyleRia.Elissa;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

/**
 * A playlist saved as JSON in a file of the app's private storage. The file holds the time it was
 * saved (timestamp, ms), the playlist's id, name and settings and its tracks with their type
 * words. A playlist manager may set state to CANCELLED from the main thread; a load then stops
 * and reports nothing. A file that is not a saved playlist fails the load without an exception.
 */
final class PlaylistStore {
	volatile TaskState state = TaskState.PENDING;
	private static final AtomicReferenceFieldUpdater<PlaylistStore, TaskState> STATE =
			AtomicReferenceFieldUpdater.newUpdater(PlaylistStore.class, TaskState.class, "state");
	/** When the loaded or saved file was written, in ms. */
	long timestamp;
	private Playlist playlist;
	private JSONObject json;

	PlaylistStore() {
	}

	PlaylistStore(Playlist playlist) {
		this.playlist = playlist;
	}

	/** Reads the file; throws FileNotFoundException when there is none. */
	void load(Context context, String filename) throws IOException {
		TaskState current;
		do {
			current = this.state;
			if(current == TaskState.CANCELLED) {
				return;
			}
		} while(!STATE.compareAndSet(this, current, TaskState.RUNNING));
		StringBuilder text = new StringBuilder();
		Reader reader = new BufferedReader(new InputStreamReader(context.openFileInput(filename), "UTF-8"));
		try {
			char[] buffer = new char[4096];
			for(int n; (n = reader.read(buffer)) != -1 && !this.isCancelled(); ) {
				text.append(buffer, 0, n);
			}
		} finally {
			reader.close();
		}
		try {
			this.json = new JSONObject(text.toString());
			this.timestamp = this.json.getLong("timestamp");
			this.finish(TaskState.FINISHED);
		} catch(JSONException e) {
			this.finish(TaskState.FAILED);
		}
	}

	/** The playlist of the loaded file. */
	Playlist getPlaylist(Context context) throws IOException {
		try {
			JSONArray tracks = this.json.getJSONArray("tracks");
			String[] files = new String[tracks.length()];
			String[] titles = new String[files.length];
			String[] descriptions = new String[files.length];
			String[] types = new String[files.length];
			for(int i = 0; i < files.length; i++) {
				JSONObject track = tracks.getJSONObject(i);
				files[i] = track.getString("uri");
				titles[i] = track.getString("title");
				descriptions[i] = track.getString("description");
				types[i] = track.getString("type");
			}
			Playlist.Settings settings = new Playlist.Settings(PlaylistLoadMode.valueOf(this.json.getString("loadMode")),
					PlaylistMode.valueOf(this.json.getString("playlistMode")), RepeatMode.valueOf(this.json.getString("repeatMode")),
					this.json.optString("ownerClass", null));
			return new PlaylistBuilder(this.json.getString("id"), this.json.getString("name")).withSettings(settings)
					.addTracks(files, titles, descriptions, types).build();
		} catch(JSONException e) {
			throw new IOException(e);
		}
	}

	/** Writes the playlist given to the constructor, stamped with the current time. */
	void save(Context context, String filename) throws IOException {
		this.state = TaskState.RUNNING;
		this.timestamp = System.currentTimeMillis();
		String text;
		try {
			Playlist.Settings settings = this.playlist.getSettings();
			JSONArray tracks = new JSONArray();
			for(AudioItem item : this.playlist.getTracks()) {
				tracks.put(new JSONObject().put("uri", item.getUri()).put("title", item.getTitle())
						.put("description", item.getDescription()).put("type", item.getSource().getType()));
			}
			text = new JSONObject().put("timestamp", this.timestamp).put("id", this.playlist.getId())
					.put("name", this.playlist.getName()).put("loadMode", settings.loadMode.name())
					.put("playlistMode", settings.playlistMode.name()).put("repeatMode", settings.repeatMode.name())
					.put("ownerClass", settings.ownerClass).put("tracks", tracks).toString();
		} catch(JSONException e) {
			throw new IOException(e);
		}
		Writer writer = new OutputStreamWriter(context.openFileOutput(filename, Context.MODE_PRIVATE), "UTF-8");
		try {
			writer.write(text);
		} finally {
			writer.close();
		}
		this.finish(TaskState.FINISHED);
	}

	boolean isFailed() {
		return this.state == TaskState.FAILED;
	}

	boolean isCancelled() {
		return this.state == TaskState.CANCELLED;
	}

	boolean isPending() {
		return this.state == TaskState.PENDING;
	}

	boolean isRunning() {
		return this.state == TaskState.RUNNING;
	}

	/** A cancel set meanwhile stays. */
	private void finish(TaskState end) {
		if(!this.isCancelled()) {
			this.state = end;
		}
	}
}
