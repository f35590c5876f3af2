/*
 * Receives the ringtone service's result broadcasts. onReceive only derives two flags from the
 * action: success for RINGTONE_SET, and failure for ERROR, which is never true together with
 * success.
 */
package com.CyleRia.Elissa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio137716$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio137716 activity;
	
	public Audio137716$SetRingtoneReceiver(Audio137716 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		boolean success = "com.CyleRia.Elissa.SetRingtoneService.RINGTONE_SET".equals(action),
			failure = !success && "com.CyleRia.Elissa.SetRingtoneService.ERROR".equals(action);
	}
}
