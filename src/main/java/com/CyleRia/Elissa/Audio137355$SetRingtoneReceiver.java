/*
 * Receives results from the ringtone service for the activity. The one matched action,
 * RINGTONE_SET, does nothing, and the ERROR action that onStart also registers falls through
 * unhandled.
 */
package com.CyleRia.Elissa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio137355$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio137355 activity;

    public Audio137355$SetRingtoneReceiver(Audio137355 audio) {
        activity = audio;
    }

    @Override
    public void onReceive(Context context, Intent receivedIntent) {
        String action = receivedIntent.getAction();

        if ("com.CyleRia.Elissa.SetRingtoneService.RINGTONE_SET".equals(action)) {
            // The result is not shown to the user.
        }
    }
}
