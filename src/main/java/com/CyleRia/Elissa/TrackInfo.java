package com.CyleRia.Elissa;

/**
 * The tags of an asset or remote file. Any value may be null when the file has no such tag.
 */
public final class TrackInfo {
	private static final TrackInfo EMPTY = new TrackInfo(null, null, null, null, null, null);
	final String title;
	final String artist;
	final String album;
	final String year;
	final String duration;
	final String genre;

	TrackInfo(String title, String artist, String album, String year, String duration, String genre) {
		this.title = title;
		this.artist = artist;
		this.album = album;
		this.year = year;
		this.duration = duration;
		this.genre = genre;
	}

	/**
	 * The shared result of a file whose tags could not be read.
	 */
	public static TrackInfo empty() {
		return EMPTY;
	}

	public String getArtist() {
		return artist;
	}

	public String getAlbum() {
		return album;
	}

	public String getYear() {
		return year;
	}
}
