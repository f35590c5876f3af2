package com.CyleRia.Elissa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio136882$SetRingtoneReceiver
  extends BroadcastReceiver
  {
  	// the activity that registered this receiver
  	final Audio136882 activity;

  	/**
  	 * Created and registered in onStart and unregistered in onStop, so ringtone results arrive
  	 * only while the activity is started.
  	 */
  	public Audio136882$SetRingtoneReceiver(Audio136882 activity)
  		{
  			this.activity = activity;
  		}

  	// Results from SetRingtoneService are received but not acted on.
  	@Override
	public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if (!"com.CyleRia.Elissa.SetRingtoneService.RINGTONE_SET".equals(action))
				{
					"com.CyleRia.Elissa.SetRingtoneService.ERROR".equals(action);
				}
  		}
  }
