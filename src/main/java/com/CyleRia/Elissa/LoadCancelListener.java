/*
 * When the loading dialog is cancelled, cancels the running metadata fetch, drops the pending item
 * and closes dialog 3. With no fetch running it does nothing.
 */
package com.CyleRia.Elissa;

import android.content.DialogInterface;

final class LoadCancelListener implements DialogInterface.OnCancelListener {
	
	final Audio137355 owner;
	
	LoadCancelListener(Audio137355 audio) {
		owner = audio;
	}
	
	public final void onCancel(DialogInterface d) {
	    if (owner.metadataFetchTask != null) {
	        owner.metadataFetchTask.cancel(true);
	        owner.trackInfoItem = null;
	        owner.metadataFetchTask = null;
	        owner.removeDialog(3);
	    }
	}
	}
