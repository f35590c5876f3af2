package com.CyleRia.Elissa;

import android.content.DialogInterface;

final class InfoOkListener implements DialogInterface.OnClickListener
{
   final Audio137717 activity;

   InfoOkListener(Audio137717 activity)
   {
      this.activity = activity;
   }

   /**
    * The OK button closes the track info dialog, so showingTrackInfo is cleared.
    */
   @Override
   public final void onClick(DialogInterface dialog, int which)
   {
      this.activity.showingTrackInfo = false;
   }
}
