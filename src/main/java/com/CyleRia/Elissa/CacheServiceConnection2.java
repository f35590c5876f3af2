/*
 * Tracks the Audio137231 binding to the audio cache service. On connect it stores the service,
 * sets serviceBound and asks for the activity's cache file to load. On disconnect only the flag is
 * cleared, so cacheService keeps its last reference.
 */
package com.CyleRia.Elissa;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Keeps cacheService and serviceBound in step with the cache service binding.
 */
final class CacheServiceConnection2 implements ServiceConnection {
    final Audio137231 activity;

    CacheServiceConnection2(final Audio137231 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(final ComponentName className, final IBinder binder) {
        // The binder is cast to ServiceBinder, so this only works with services returning that
        // binder type.
        this.activity.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        this.activity.serviceBound = true;
        // Loading is requested on every connect, after the reference is stored.
        this.activity.cacheService.requestLoad("Audio137231_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(final ComponentName className) {
        this.activity.serviceBound = false;
    }
}
