package com.CyleRia.Elissa;

import android.content.DialogInterface;

final class ProgressCancelListener2 implements DialogInterface.OnCancelListener
{
   final Audio137717 activity;

   ProgressCancelListener2(Audio137717 activity)
   {
      this.activity = activity;
   }

   /**
    * Cancelling the progress dialog cancels the running info load; without one nothing happens.
    */
   @Override
   public final void onCancel(DialogInterface dialog)
   {
      if(this.activity.infoLoadTask != null)
      {
         this.activity.infoLoadTask.cancel(true);
         this.activity.pendingTrackItem = null;
         this.activity.infoLoadTask = null;
         this.activity.removeDialog(3);
      }
   }
}
