/*
 * Broadcast receiver for the audio activity whose onReceive only calls the activity's static
 * isCacheTraceOn check and changes no state.
 */
package com.CyleRia.Elissa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio136692$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio136692 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        Audio136692.isCacheTraceOn();
    }
}
