/*
 * Receives the ringtone service's result broadcasts for the playlist screen, which registers it in
 * onStart and unregisters it in onStop. Both the success and the error action are matched, but
 * neither changes anything.
 */
package com.CyleRia.Elissa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio137231$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio137231 activity;

	public Audio137231$SetRingtoneReceiver(Audio137231 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.CyleRia.Elissa.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.CyleRia.Elissa.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
