package com.CyleRia.Elissa;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable
{
   final Audio137716 activity;

   TrackInfoErrorRunnable(Audio137716 activity)
   {
      this.activity = activity;
   }

   /**
    * Drops dialog 3 before the failure toast.
    */
   @Override
   public final void run()
   {
      this.activity.removeDialog(3);
      // Duration 1 is Toast.LENGTH_LONG.
      Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
   }
}
