package com.CyleRia.Elissa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives cache broadcasts and holds an activity reference, but takes no action.
 */
public class Audio137355$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio137355 activity;

    @Override
    public void onReceive(Context context, Intent receivedIntent) {
        // Cache broadcasts are received but not acted upon.
    }
}
