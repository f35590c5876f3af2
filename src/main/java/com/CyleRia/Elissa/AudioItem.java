package com.CyleRia.Elissa;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist. The URI is also the track's key in the audio cache. An asset's URI is
 * relative to the playlist's folder.
 */
final class AudioItem implements Parcelable {
	private static final AudioItem EMPTY = new AudioItem("", "", "", TrackSource.ASSET);

	private final String uri;
	private final String title;
	private final String description;
	private final TrackSource source;

	AudioItem(String uri, String title, String description, TrackSource source) {
		this.uri = uri;
		this.title = title;
		this.description = description;
		this.source = source;
	}

	/** An item that is the same as no track of any playlist. */
	static AudioItem empty() {
		return EMPTY;
	}

	String getUri() {
		return this.uri;
	}

	String getTitle() {
		return this.title;
	}

	String getDescription() {
		return this.description;
	}

	/** The track arrays carry no artist, album or year, so these are null. */
	String getArtist() {
		return null;
	}

	String getAlbum() {
		return null;
	}

	String getYear() {
		return null;
	}

	TrackSource getSource() {
		return this.source;
	}

	boolean isAsset() {
		return this.source == TrackSource.ASSET;
	}

	/** Only remote files are downloaded into the cache. */
	boolean isCacheable() {
		return this.source == TrackSource.REMOTE_FILE;
	}

	/** Remote files and streams have a public address, so it is appended when sharing. */
	boolean shouldShareUri() {
		return this.source != TrackSource.ASSET;
	}

	/** Same track: the same URI (the cache key). */
	boolean isSameAs(AudioItem other) {
		return other != null && (this.uri == null ? other.uri == null : this.uri.equals(other.uri));
	}

	/** Null-safe isSameAs: two nulls are the same, a null and an item are not. */
	static boolean isSameItem(AudioItem a, AudioItem b) {
		return a == null ? b == null : a.isSameAs(b);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(this.uri);
		out.writeString(this.title);
		out.writeString(this.description);
		out.writeString(this.source.name());
	}

	public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
		@Override
		public AudioItem createFromParcel(Parcel in) {
			return new AudioItem(in.readString(), in.readString(), in.readString(), TrackSource.valueOf(in.readString()));
		}

		@Override
		public AudioItem[] newArray(int size) {
			return new AudioItem[size];
		}
	};
}
