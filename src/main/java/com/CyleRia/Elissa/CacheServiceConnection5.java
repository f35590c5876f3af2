package com.CyleRia.Elissa;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connects the activity to the audio cache service. On connection it stores the service, sets
 * serviceReady and asks the service to load a cache file. On disconnection it clears serviceReady.
 */
final class CacheServiceConnection5 implements ServiceConnection {
    final Audio137600 activity;

    CacheServiceConnection5(Audio137600 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        this.activity.audioCacheService = ((AudioCacheService) ((ServiceBinder) binder).getService());
        this.activity.serviceReady = true;
        // The load request names the same fixed file on every connection.
        this.activity.audioCacheService.requestLoad("Audio137600_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.activity.serviceReady = false;
    }
}
