/*
 * On any button click in its dialog, clears showingTrackInfo. The button index is ignored.
 */
package com.CyleRia.Elissa;

import android.content.DialogInterface;

final class LoadDialogClickListener implements DialogInterface.OnClickListener {
	
	final Audio137355 owner;
	
	LoadDialogClickListener(Audio137355 audio) {
		owner = audio;
	}
	
	public final void onClick(DialogInterface dialog, int which) {
	    owner.showingTrackInfo = false;
	}
}
