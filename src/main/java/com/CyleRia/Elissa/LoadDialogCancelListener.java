/*
 * On cancel of the dialog it is attached to, clears the owner's showingTrackInfo flag.
 */
package com.CyleRia.Elissa;

import android.content.DialogInterface;

final class LoadDialogCancelListener implements DialogInterface.OnCancelListener {
	
	final Audio137355 owner;
	
	LoadDialogCancelListener(Audio137355 audio) {
		owner = audio;
	}
	
	public final void onCancel(DialogInterface dialog) {
	    owner.showingTrackInfo = false;
	}
}
