package com.CyleRia.Elissa;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener
{
   final Audio137716 activity;

   DismissClickListener(Audio137716 activity)
   {
      this.activity = activity;
   }

   /**
    * Any button clears the flag; which is not checked.
    */
   @Override
   public final void onClick(DialogInterface dialog, int which)
   {
      this.activity.showingTrackInfo = false;
   }
}
