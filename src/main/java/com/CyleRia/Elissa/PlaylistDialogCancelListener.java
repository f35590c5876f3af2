/*
 * On cancel of the dialog it is attached to, clears the owner's showingTrackInfo flag.
 */
package com.CyleRia.Elissa;

import android.content.DialogInterface;

final class PlaylistDialogCancelListener implements DialogInterface.OnCancelListener {
	
	final Audio137359 owner;
	
	PlaylistDialogCancelListener(Audio137359 audio) {
		owner = audio;
	}

	
	public final void onCancel(DialogInterface dialog) {
    owner.showingTrackInfo = false;
}
}
