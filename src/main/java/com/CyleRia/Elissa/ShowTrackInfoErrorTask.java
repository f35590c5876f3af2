/*
 * Closes dialog 3 and shows a long toast with the unable_to_get_track_info message.
 */
package com.CyleRia.Elissa;

final class ShowTrackInfoErrorTask implements Runnable {
	
	final Audio137355 owner;
	
	ShowTrackInfoErrorTask(Audio137355 audio) {
		owner = audio;
	}
	public final void run() {
		owner.removeDialog(3);
		android.widget.Toast.makeText(owner, R.string.unable_to_get_track_info, android.widget.Toast.LENGTH_LONG).show();
	} 
}
