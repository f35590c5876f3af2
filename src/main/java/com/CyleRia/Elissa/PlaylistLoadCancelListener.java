/*
 * When the loading dialog is cancelled, cancels infoLoadTask, drops the pending item and closes
 * dialog 3. With no task running it does nothing.
 */
package com.CyleRia.Elissa;

import android.content.DialogInterface;

final class PlaylistLoadCancelListener implements DialogInterface.OnCancelListener {

	final Audio137359 owner;
	
	PlaylistLoadCancelListener(Audio137359 audio) {
		owner = audio;
	}
	
	public final void onCancel(DialogInterface d) {
	    if (owner.infoLoadTask != null) {
	        owner.infoLoadTask.cancel(true);
	        owner.pendingTrackItem = null;
	        owner.infoLoadTask = null;
  	        owner.removeDialog(3);
	    }
	}
}
