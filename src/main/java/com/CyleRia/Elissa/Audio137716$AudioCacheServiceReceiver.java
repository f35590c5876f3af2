/*
 * A broadcast receiver that holds the activity in a field; its onReceive does nothing with any
 * intent.
 */
package com.CyleRia.Elissa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio137716$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio137716 activity;
	
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
