/*
 * Listens for the ringtone service's success and error broadcasts on behalf of the audio list
 * screen; both branches are empty, so receiving either changes nothing on screen.
 */
package com.CyleRia.Elissa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio137359$SetRingtoneReceiver extends BroadcastReceiver
{
	final Audio137359 activity;
	
	public Audio137359$SetRingtoneReceiver(Audio137359 activity)
	{
		super();
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();

		// Results of setting a ringtone are not shown to the user.
		if ("com.CyleRia.Elissa.SetRingtoneService.RINGTONE_SET".equals(action))
		{
		} 
		else if ("com.CyleRia.Elissa.SetRingtoneService.ERROR".equals(action))
		{
		}
	}
}
