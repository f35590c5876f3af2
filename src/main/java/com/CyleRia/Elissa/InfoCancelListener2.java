package com.CyleRia.Elissa;

import android.content.DialogInterface;

final class InfoCancelListener2 implements DialogInterface.OnCancelListener
{
   final Audio137717 activity;

   InfoCancelListener2(Audio137717 activity)
   {
      this.activity = activity;
   }

   /**
    * Cancelling the track info dialog clears showingTrackInfo, as the OK button does.
    */
   @Override
   public final void onCancel(DialogInterface dialog)
   {
      this.activity.showingTrackInfo = false;
   }
}
