package com.CyleRia.Elissa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Represents the receiver for messages from the audio cache service.
 */
public class Audio137600$AudioCacheServiceReceiver extends
	BroadcastReceiver {

	/** Reference to parent activity. */
	Audio137600 activity;

	/**
	 * Called when a broadcast from the audio cache service arrives. No
	 * action is taken.
	 *
	 * @param context  Context in which the receiver is running.
	 * @param intent  Intent passed to the initial send broadcast intent.
	 */
	@Override
	public void onReceive(
			Context context,
			Intent intent) {
	}
}
