/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts while the activity is between
 * onStart and onStop. Both are accepted and then dropped, so no result reaches the user.
 */
package com.CyleRia.Elissa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio137717$SetRingtoneReceiver extends BroadcastReceiver
{
	
	final Audio137717 activity;
	
	public Audio137717$SetRingtoneReceiver(Audio137717 activity)
	{
		this.activity = activity;
	}

	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();

		// No feedback is shown for either broadcast.
		if ("com.CyleRia.Elissa.SetRingtoneService.RINGTONE_SET".equals(action))
		{
		}
		else if ("com.CyleRia.Elissa.SetRingtoneService.ERROR".equals(action))
		{
		}
	}
	
}
