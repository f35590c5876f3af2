package com.CyleRia.Elissa;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

/**
 * Builds a Playlist. Activities name it and fill it from their four track arrays; a playlist
 * manager copies a template's settings and tracks and adds the arrays' tracks after them. A
 * manager may cancel it from the main thread while it runs; build() then returns null, as it does
 * for arrays of different lengths or a track type word that names no TrackSource.
 */
final class PlaylistBuilder {
	private String id;
	private String name;
	private PlaylistLoadMode loadMode = PlaylistLoadMode.AUTOMATIC;
	private PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
	private RepeatMode repeatMode = RepeatMode.OFF;
	private String ownerClass;
	private final List<AudioItem> items = new ArrayList<AudioItem>();
	private volatile TaskState state = TaskState.PENDING;
	private static final AtomicReferenceFieldUpdater<PlaylistBuilder, TaskState> STATE =
			AtomicReferenceFieldUpdater.newUpdater(PlaylistBuilder.class, TaskState.class, "state");

	/** For an activity, which then names the playlist with setName. */
	PlaylistBuilder(Context context) {
	}

	PlaylistBuilder(String id, String name) {
		this.id = id;
		this.name = name;
	}

	/** The name is also the playlist's id and its assets folder. */
	PlaylistBuilder setName(String name) {
		this.id = name;
		this.name = name;
		return this;
	}

	PlaylistBuilder setLoadMode(PlaylistLoadMode loadMode) {
		this.loadMode = loadMode;
		return this;
	}

	PlaylistBuilder setPlaylistMode(PlaylistMode playlistMode) {
		this.playlistMode = playlistMode;
		return this;
	}

	PlaylistBuilder setRepeatMode(RepeatMode repeatMode) {
		this.repeatMode = repeatMode;
		return this;
	}

	PlaylistBuilder setOwnerClass(String ownerClass) {
		this.ownerClass = ownerClass;
		return this;
	}

	PlaylistBuilder withSettings(Playlist.Settings settings) {
		this.loadMode = settings.loadMode;
		this.playlistMode = settings.playlistMode;
		this.repeatMode = settings.repeatMode;
		this.ownerClass = settings.ownerClass;
		return this;
	}

	PlaylistBuilder withTracks(List<AudioItem> tracks) {
		this.items.addAll(tracks);
		return this;
	}

	/** Adds the tracks of the four string-array resources (files, titles, descriptions, types). */
	PlaylistBuilder setTracks(Context context, int filesResId, int titlesResId, int descriptionsResId, int typesResId) {
		Resources res = context.getResources();
		return this.addTracks(res.getStringArray(filesResId), res.getStringArray(titlesResId),
				res.getStringArray(descriptionsResId), res.getStringArray(typesResId));
	}

	/** Adds one track per index of the four arrays; the type word gives the track's kind. */
	PlaylistBuilder addTracks(String[] files, String[] titles, String[] descriptions, String[] types) {
		STATE.compareAndSet(this, TaskState.PENDING, TaskState.RUNNING);
		if(files.length != titles.length || files.length != descriptions.length || files.length != types.length) {
			this.fail();
			return this;
		}
		for(int i = 0; i < files.length && this.state == TaskState.RUNNING; i++) {
			TrackSource source = TrackSource.fromType(types[i]);
			if(source == null) {
				this.fail();
			} else {
				this.items.add(new AudioItem(files[i], titles[i], descriptions[i], source));
			}
		}
		return this;
	}

	/** The playlist, or null when cancelled or when the track arrays were wrong. */
	Playlist build() {
		TaskState current = this.state;
		if(current == TaskState.CANCELLED || current == TaskState.FAILED || !STATE.compareAndSet(this, current, TaskState.FINISHED)) {
			return null;
		}
		return new Playlist(this.id, this.name, new Playlist.Settings(this.loadMode, this.playlistMode, this.repeatMode, this.ownerClass), this.items);
	}

	void cancel() {
		this.state = TaskState.CANCELLED;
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

	private void fail() {
		STATE.compareAndSet(this, TaskState.RUNNING, TaskState.FAILED);
	}
}
