/*
 * Holds a metadata record for one owner, with text fields and an item list.
 */
package com.CyleRia.Elissa;

import java.util.ArrayList;
import java.util.List;

final class TrackMetadata {
	final MetadataSource owner;
	String title;
	String artist;
	String album;
	String genre;
	List items;

	/**
	 * Every text field starts as "" and the list starts empty, so none of them is null after
	 * construction.
	 */
	private TrackMetadata(MetadataSource owner) {
		this.owner = owner;
		this.title = "";
		this.artist = "";
		this.album = "";
		this.genre = "";
		this.items = new ArrayList();
	}

	/**
	 * The byte argument is ignored; it only gives package code a way to reach the private
	 * constructor.
	 */
	TrackMetadata(MetadataSource owner, byte ignored) {
		this(owner);
	}
}
