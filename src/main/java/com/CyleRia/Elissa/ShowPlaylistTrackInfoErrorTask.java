/*
 * Closes dialog 3 and shows a long toast with the unable_to_get_track_info message.
 */
package com.CyleRia.Elissa;

import android.widget.Toast;

 final class ShowPlaylistTrackInfoErrorTask implements Runnable {

	
	final Audio137359 owner;
	ShowPlaylistTrackInfoErrorTask(Audio137359 audio) {

		owner = audio;
	}
	public final void run() {
		
		 owner.removeDialog(3);
		Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG)
				.show();
	}
}
