/*
 * A broadcast receiver that holds an Audio136882 activity reference; its onReceive only copies
 * that reference into a local.
 */
package com.CyleRia.Elissa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio136882$AudioCacheServiceReceiver
	extends BroadcastReceiver
	{
		Audio136882 activity;

		@Override
		public void onReceive(Context context, Intent intent)
			{
				Audio136882 activity = this.activity;
			}
	}
