package com.CyleRia.Elissa;

import android.content.DialogInterface;

final class DismissCancelListener implements DialogInterface.OnCancelListener
{
   final Audio137716 activity;

   DismissCancelListener(Audio137716 activity)
   {
      this.activity = activity;
   }

   /**
    * Cancelling the dialog clears showingTrackInfo, the same as the button path.
    */
   @Override
   public final void onCancel(DialogInterface dialog)
   {
      this.activity.showingTrackInfo = false;
   }
}
