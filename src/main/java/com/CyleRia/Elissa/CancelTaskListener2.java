package com.CyleRia.Elissa;

import android.content.DialogInterface;

final class CancelTaskListener2 implements DialogInterface.OnCancelListener
{
   final Audio137716 activity;

   CancelTaskListener2(Audio137716 activity)
   {
      this.activity = activity;
   }

   @Override
   public final void onCancel(DialogInterface dialog)
   {
      // With no task in flight the cancel does nothing, and dialog 3 is not removed either.
      if(this.activity.trackInfoTask != null)
      {
         this.activity.trackInfoTask.cancel(true);
         this.activity.pendingTrackItem = null;
         this.activity.trackInfoTask = null;
         this.activity.removeDialog(3);
      }
   }
}
