/*
 * Stores the cache service on the Audio136882 screen once binding completes and asks it to load
 * that screen's cache file. Disconnection only clears the bound flag and leaves the stored
 * reference in place.
 */
package com.CyleRia.Elissa;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AltCacheServiceConnection implements ServiceConnection {
    
    final Audio136882 player;
    
    /*package*/ AltCacheServiceConnection(final Audio136882 player) {
        this.player = player;
    }
    
    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        ServiceBinder binder = (ServiceBinder)service;
        player.cacheService = (AudioCacheService)binder.getService();
        player.cacheServiceBound = true;
        // The file name is the class name plus "_cache.dat", giving "Audio136882_cache.dat".
        player.cacheService.requestLoad("Audio136882" + "_cache.dat");
    }
    
    @Override
    public final void onServiceDisconnected(ComponentName name) {
        player.cacheServiceBound = false;  // may be called if the service crashes or exits
    }
    
}
