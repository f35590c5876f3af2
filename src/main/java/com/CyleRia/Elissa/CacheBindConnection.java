package com.CyleRia.Elissa;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheBindConnection implements ServiceConnection
{
   final Audio137717 activity;

   CacheBindConnection(Audio137717 activity)
   {
      this.activity = activity;
   }

   @Override
   public final void onServiceConnected(ComponentName name, IBinder binder)
   {
      // The binder must be a ServiceBinder whose service is an AudioCacheService, or these casts
      // throw ClassCastException.
      this.activity.audioCacheService = (AudioCacheService)((ServiceBinder) binder).getService();
      this.activity.playerReady = true;
      this.activity.audioCacheService.requestLoad("Audio137717_cache.dat");
   }

   @Override
   public final void onServiceDisconnected(ComponentName name)
   {
      // audioCacheService keeps its reference after a disconnect; only the flag changes.
      this.activity.playerReady = false;
   }
}
