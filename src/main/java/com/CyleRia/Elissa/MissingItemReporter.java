package com.CyleRia.Elissa;

import android.widget.Toast;

final class MissingItemReporter implements Runnable
{
   final Audio137717 activity;

   MissingItemReporter(Audio137717 activity)
   {
      this.activity = activity;
   }

   /**
    * No item to load: dialog 3 is dropped and a long toast reports the failure.
    */
   @Override
   public final void run()
   {
      this.activity.removeDialog(3);
      Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
   }
}
