package com.CyleRia.Elissa;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * An ordered list of tracks with a current index (-1 for none), the play and repeat modes and the
 * player's state. The id is also the folder of the playlist's assets. Rows show the tracks in
 * their own order; under SHUFFLE next and previous follow the order made by shuffle().
 */
final class Playlist {
	/** What a playlist built from this one takes over: load mode, play modes and owner class. */
	static final class Settings {
		final PlaylistLoadMode loadMode;
		final PlaylistMode playlistMode;
		final RepeatMode repeatMode;
		final String ownerClass;

		Settings(PlaylistLoadMode loadMode, PlaylistMode playlistMode, RepeatMode repeatMode, String ownerClass) {
			this.loadMode = loadMode;
			this.playlistMode = playlistMode;
			this.repeatMode = repeatMode;
			this.ownerClass = ownerClass;
		}
	}

	private final String id;
	private final String name;
	private final PlaylistLoadMode loadMode;
	private final String ownerClass;
	private final List<AudioItem> items;
	private PlaylistMode playlistMode;
	private RepeatMode repeatMode;
	private PlayerState playerState = PlayerState.Stopped;
	private int currentIndex = -1;
	/** Shuffled play order: positions in items. */
	private Integer[] order;

	Playlist(String id, String name, Settings settings, List<AudioItem> items) {
		this.id = id;
		this.name = name;
		this.loadMode = settings.loadMode;
		this.playlistMode = settings.playlistMode;
		this.repeatMode = settings.repeatMode;
		this.ownerClass = settings.ownerClass;
		this.items = new ArrayList<AudioItem>(items);
		this.order = new Integer[this.items.size()];
		for(int i = 0; i < this.order.length; i++) {
			this.order[i] = i;
		}
	}

	/**
	 * True when the arrays name a track that is not an asset (a remote file or a live stream):
	 * such a playlist is loaded, expanded and saved by its manager. A list of assets only is built
	 * straight from the arrays.
	 */
	static boolean isExpandable(Context context, int typesResId, int filesResId) {
		Resources res = context.getResources();
		String[] types = res.getStringArray(typesResId);
		String[] files = res.getStringArray(filesResId);
		for(int i = 0; i < types.length && i < files.length; i++) {
			TrackSource source = TrackSource.fromType(types[i]);
			if(source != null && !source.isLocal()) {
				return true;
			}
		}
		return false;
	}

	/** Called before a service sync. A playlist keeps no shared state, so there is nothing to check. */
	static void checkState() {
	}

	String getId() {
		return this.id;
	}

	String getName() {
		return this.name;
	}

	/** The assets folder of the playlist: its id. */
	String getFolder() {
		return this.id;
	}

	Settings getSettings() {
		return new Settings(this.loadMode, this.playlistMode, this.repeatMode, this.ownerClass);
	}

	List<AudioItem> getTracks() {
		return Collections.unmodifiableList(this.items);
	}

	int size() {
		return this.items.size();
	}

	boolean isValidIndex(int index) {
		return index >= 0 && index < this.items.size();
	}

	/** The item at index, or null for an invalid index. */
	AudioItem getItem(int index) {
		return this.isValidIndex(index) ? this.items.get(index) : null;
	}

	String getItemUri(int index) {
		AudioItem item = this.getItem(index);
		return item != null ? item.getUri() : null;
	}

	int getCurrentIndex() {
		return this.currentIndex;
	}

	void setCurrentIndex(int index) {
		this.currentIndex = index;
	}

	boolean isCurrentIndex(int index) {
		return index == this.currentIndex;
	}

	AudioItem getCurrentItem() {
		return this.getItem(this.currentIndex);
	}

	int indexOf(AudioItem item) {
		for(int i = 0; i < this.items.size(); i++) {
			if(this.items.get(i).isSameAs(item)) {
				return i;
			}
		}
		return -1;
	}

	int indexOfUri(String uri) {
		for(int i = 0; i < this.items.size(); i++) {
			if(this.items.get(i).getUri().equals(uri)) {
				return i;
			}
		}
		return -1;
	}

	PlayerState getPlayerState() {
		return this.playerState;
	}

	void setPlayerState(PlayerState playerState) {
		this.playerState = playerState;
	}

	PlaylistMode getPlaylistMode() {
		return this.playlistMode;
	}

	void setPlaylistMode(PlaylistMode playlistMode) {
		this.playlistMode = playlistMode;
	}

	RepeatMode getRepeatMode() {
		return this.repeatMode;
	}

	void setRepeatMode(RepeatMode repeatMode) {
		this.repeatMode = repeatMode;
	}

	/** The same object. */
	boolean isIdentical(Object other) {
		return this == other;
	}

	/** The same logical playlist: the same id. */
	boolean isSamePlaylist(Playlist other) {
		return other != null && this.id.equals(other.id);
	}

	/** The same tracks in the same play order, so a shuffle need not be repeated. */
	boolean hasSameOrder(Playlist other) {
		if(other == null || other.items.size() != this.items.size() || !Arrays.equals(this.order, other.order)) {
			return false;
		}
		for(int i = 0; i < this.items.size(); i++) {
			if(!this.items.get(i).isSameAs(other.items.get(i))) {
				return false;
			}
		}
		return true;
	}

	/** Makes a new random play order that starts with the current track. */
	void shuffle() {
		Collections.shuffle(Arrays.asList(this.order));
		int at = Arrays.asList(this.order).indexOf(this.currentIndex);
		if(at > 0) {
			Integer first = this.order[at];
			System.arraycopy(this.order, 0, this.order, 1, at);
			this.order[0] = first;
		}
	}

	/**
	 * Moves to the next track in play order. An automatic advance under ONE_TRACK stays on the
	 * current track. Past the last track only ALL_TRACKS wraps to the first. With no current
	 * track the first in play order becomes current. Returns false when it did not move.
	 */
	boolean moveToNext(AdvanceReason reason) {
		if(this.items.isEmpty()) {
			return false;
		}
		if(reason == AdvanceReason.AUTOMATIC && this.repeatMode == RepeatMode.ONE_TRACK && this.isValidIndex(this.currentIndex)) {
			return true;
		}
		int at = this.positionOf(this.currentIndex) + 1;
		if(at >= this.items.size()) {
			if(this.repeatMode != RepeatMode.ALL_TRACKS) {
				return false;
			}
			at = 0;
		}
		this.currentIndex = this.indexAt(at);
		return true;
	}

	/**
	 * Moves to the previous track in play order. Before the first track only ALL_TRACKS wraps to
	 * the last. With no current track the first in play order becomes current. Returns false when
	 * it did not move.
	 */
	boolean moveToPrevious() {
		if(this.items.isEmpty()) {
			return false;
		}
		int at = this.positionOf(this.currentIndex);
		if(at < 0) {
			at = 0;
		} else if(at == 0) {
			if(this.repeatMode != RepeatMode.ALL_TRACKS) {
				return false;
			}
			at = this.items.size() - 1;
		} else {
			at--;
		}
		this.currentIndex = this.indexAt(at);
		return true;
	}

	/** Position of an item index in the play order, or -1. */
	private int positionOf(int index) {
		if(!this.isValidIndex(index)) {
			return -1;
		}
		if(this.playlistMode != PlaylistMode.SHUFFLE) {
			return index;
		}
		return Arrays.asList(this.order).indexOf(index);
	}

	/** Item index at a position of the play order. */
	private int indexAt(int position) {
		return this.playlistMode == PlaylistMode.SHUFFLE ? this.order[position] : position;
	}
}
