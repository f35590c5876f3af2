package com.CyleRia.Elissa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Represents the receiver for messages from the set ringtone service.
 */
public class Audio137600$SetRingtoneReceiver extends
	BroadcastReceiver {

	/** Our parent activity. */
	final Audio137600 activity;

	/**
	 * Initializes this object.
	 *
	 * @param theActivity  Our parent activity.
	 */
	public Audio137600$SetRingtoneReceiver(
		Audio137600 theActivity) {
		activity = theActivity;
	}

	/**
	 * Called when the set ringtone service reports a result. No further
	 * action is taken.
	 *
	 * @param context  Context in which the receiver is running.
	 * @param intent  Intent passed to the initial send broadcast intent.
	 */
	@Override
	public void onReceive(
			Context context,
			Intent intent) {
		// RINGTONE_SET and ERROR both arrive here while the activity is started.
		String action = intent.getAction();
		// Neither result changes activity state or the screen.
		if (!"com.CyleRia.Elissa.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"com.CyleRia.Elissa.SetRingtoneService.ERROR".equals(action);
		}
	}
}
