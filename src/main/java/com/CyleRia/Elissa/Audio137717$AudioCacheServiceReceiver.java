package com.CyleRia.Elissa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives notifications from the cache service.
 */
public class Audio137717$AudioCacheServiceReceiver extends BroadcastReceiver
{
	
	/**
	 * The activity this receiver reports to; onReceive does not use it.
	 */
	Audio137717 activity;
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Cache notifications need no handling here.
	}

}
