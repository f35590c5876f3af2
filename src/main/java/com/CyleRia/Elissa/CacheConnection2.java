package com.CyleRia.Elissa;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheConnection2 implements ServiceConnection
{
   final Audio137716 activity;

   CacheConnection2(Audio137716 activity)
   {
      this.activity = activity;
   }

   @Override
   public final void onServiceConnected(ComponentName name, IBinder binder)
   {
      // The binder must be a ServiceBinder whose service is an AudioCacheService, or these casts
      // throw ClassCastException.
      this.activity.audioCacheService = (AudioCacheService)((ServiceBinder) binder).getService();
      this.activity.audioReady = true;
      this.activity.audioCacheService.requestLoad("Audio137716_cache.dat");
   }

   @Override
   public final void onServiceDisconnected(ComponentName name)
   {
      // audioCacheService keeps its reference after a disconnect; only the flag changes.
      this.activity.audioReady = false;
   }
}
