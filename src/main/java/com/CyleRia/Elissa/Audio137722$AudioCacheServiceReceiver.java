/*
 * Broadcast receiver that holds an activity reference; onReceive copies that reference into a
 * local and changes nothing else.
 */
package com.CyleRia.Elissa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio137722$AudioCacheServiceReceiver extends BroadcastReceiver {

	Audio137722 activity;

	/**
	 * 
	 * 
	 * @param context
	 * @param intent
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		Audio137722 audioActivity = this.activity;
	}
}
