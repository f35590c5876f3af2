/*
 * On any button click in its dialog, clears showingTrackInfo. The button index is ignored.
 */
package com.CyleRia.Elissa;

import android.content.DialogInterface;

final class PlaylistDialogClickListener implements DialogInterface.OnClickListener {
	
	final Audio137359 owner;
	
	PlaylistDialogClickListener(Audio137359 audio) {
		owner = audio;
	}
	
	public final void onClick(DialogInterface dialog, int which) {
    owner.showingTrackInfo = false;
	}
}
