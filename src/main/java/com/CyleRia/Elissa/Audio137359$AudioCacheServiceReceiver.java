/*
 * A broadcast receiver tied to the audio list screen whose onReceive ignores every intent, so
 * receiving one changes nothing.
 */
package com.CyleRia.Elissa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio137359$AudioCacheServiceReceiver extends BroadcastReceiver
{
	Audio137359 activity;
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Cache broadcasts need no handling here.
	}
}
