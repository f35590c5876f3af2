package com.CyleRia.Elissa;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Keeps audioCacheService and serviceBound in step with the cache service binding.
 */
final class CacheServiceConnection2 implements ServiceConnection {
    final Audio136696 activity;

    CacheServiceConnection2(final Audio136696 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(final ComponentName className, final IBinder binder) {
        this.activity.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        this.activity.serviceBound = true;
        // The load is requested by this file name as soon as the service is bound.
        this.activity.audioCacheService.requestLoad("Audio136696_cache.dat");
        Audio136696.getPlayPosition();
    }

    @Override
    public final void onServiceDisconnected(final ComponentName className) {
        this.activity.serviceBound = false;
        // serviceBound is already false when onCacheServiceLost runs.
        Audio136696.onCacheServiceLost(this.activity);
        Audio136696.getPlayPosition();
    }
}
