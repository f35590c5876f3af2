/*
 * Receives the ringtone service's success and error broadcasts for the audio activity, which
 * registers it in onStart and unregisters it in onStop; onReceive only tells the two actions apart
 * and takes no further step for either.
 */
package com.CyleRia.Elissa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio136692$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio136692 activity;

    public Audio136692$SetRingtoneReceiver(Audio136692 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.CyleRia.Elissa.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.CyleRia.Elissa.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
