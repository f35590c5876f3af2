/*
 * Tests Playlist behaviour on a playlist built from Audio136692's resource arrays: rejecting an
 * unknown track type, deciding whether a playlist is expandable, moving between tracks under each
 * repeat mode, and shuffling. Each test builds its playlists fresh with a given repeat mode. The
 * playlist has four tracks, so indexes 0 to 3 are valid.
 */
package com.CyleRia.Elissa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ModelPlaylistTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** Audio136692's arrays: asset, asset, remote, stream. */
	private Playlist playlist(RepeatMode repeat) {
		return new PlaylistBuilder(app).setName("Audio136692/playlist_597898_499528_136692")
				.setTracks(app, R.array.Audio136692_track_files, R.array.Audio136692_track_titles,
						R.array.Audio136692_track_descriptions, R.array.Audio136692_track_types)
				.setRepeatMode(repeat).build();
	}

	@Test
	public void anUnknownTypeWordGivesNoPlaylist() {
		String[] one = {"a.ogg"};
		// A type word other than the known ones makes build return null instead of a playlist.
		assertNull(new PlaylistBuilder("id", "id").addTracks(one, one, one, new String[] {"podcast"}).build());
	}

	@Test
	public void onlyPlaylistsWithRemoteOrStreamTracksAreExpandable() {
		assertTrue(Playlist.isExpandable(app, R.array.Audio136692_track_types, R.array.Audio136692_track_files));
		assertFalse(Playlist.isExpandable(app, R.array.Audio137716_track_types, R.array.Audio137716_track_files));
	}

	@Test
	public void nextAndPreviousFollowRepeatMode() {
		Playlist off = playlist(RepeatMode.OFF);
		off.setCurrentIndex(3);
		// Under OFF, a manual next at the last index (3) fails and leaves the index unchanged.
		assertFalse(off.moveToNext(AdvanceReason.MANUAL));
		assertEquals(3, off.getCurrentIndex());
		off.setCurrentIndex(0);
		assertFalse(off.moveToPrevious());
		// At index 0 under OFF, previous fails, but an automatic next still moves from 0 to 1.
		assertTrue(off.moveToNext(AdvanceReason.AUTOMATIC));
		assertEquals(1, off.getCurrentIndex());

		Playlist one = playlist(RepeatMode.ONE_TRACK);
		one.setCurrentIndex(1);
		// ONE_TRACK keeps the same index on an automatic advance, but a manual next still moves
		// from 1 to 2.
		assertTrue(one.moveToNext(AdvanceReason.AUTOMATIC));
		assertEquals(1, one.getCurrentIndex());
		one.moveToNext(AdvanceReason.MANUAL);
		assertEquals(2, one.getCurrentIndex());

		Playlist all = playlist(RepeatMode.ALL_TRACKS);
		all.setCurrentIndex(3);
		// ALL_TRACKS wraps both ways: next goes from 3 to 0, and previous goes from 0 back to 3.
		assertTrue(all.moveToNext(AdvanceReason.AUTOMATIC));
		assertEquals(0, all.getCurrentIndex());
		assertTrue(all.moveToPrevious());
		assertEquals(3, all.getCurrentIndex());
	}

	@Test
	public void shuffleVisitsEveryTrackOnceFromTheCurrentOne() {
		Playlist p = playlist(RepeatMode.ALL_TRACKS);
		p.setCurrentIndex(2);
		p.setPlaylistMode(PlaylistMode.SHUFFLE);
		// The shuffle starts from the current index, 2; three manual moves then reach the other
		// three tracks, each once.
		p.shuffle();
		Set<Integer> seen = new HashSet<Integer>();
		seen.add(p.getCurrentIndex());
		for(int i = 1; i < p.size(); i++) {
			p.moveToNext(AdvanceReason.MANUAL);
			seen.add(p.getCurrentIndex());
		}
		assertEquals(4, seen.size());
		int last = p.getCurrentIndex();
		p.moveToNext(AdvanceReason.MANUAL);
		// After the fourth track, the shuffled order wraps to its start, index 2, and previous
		// steps back to the last track visited.
		assertEquals(2, p.getCurrentIndex());
		p.moveToPrevious();
		assertEquals(last, p.getCurrentIndex());
		// The shuffled order differs from the built order, while a different repeat mode alone
		// leaves the order the same.
		assertFalse(p.hasSameOrder(playlist(RepeatMode.ALL_TRACKS)));
		assertTrue(playlist(RepeatMode.OFF).hasSameOrder(playlist(RepeatMode.ALL_TRACKS)));
	}
}
