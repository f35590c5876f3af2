package com.CyleRia.Elissa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Gets a broadcast after the service has saved an audio as a ringtone, notification, or alarm sound.
 */

public class Audio137722$SetRingtoneReceiver extends BroadcastReceiver {

	final Audio137722 activity;

	/**
	 * @param container
	 *           the parent activity
	 */
	public Audio137722$SetRingtoneReceiver(Audio137722 container) {
		super();
		this.activity = container;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Both the success and the error broadcast registered in onStart arrive here. Neither
		// changes the activity, and any other action is ignored.
		String action = intent.getAction();
		if ("com.CyleRia.Elissa.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.CyleRia.Elissa.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
