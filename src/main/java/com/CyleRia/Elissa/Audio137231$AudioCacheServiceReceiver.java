/*
 * Broadcast receiver that holds a playlist-screen reference and does nothing when an intent
 * arrives.
 */
package com.CyleRia.Elissa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio137231$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio137231 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
