/*
 * Runs as a Runnable that reads trackInfoScrollY from the activity when run rather than when
 * built, so a later change to the offset is still honoured; x stays zero.
 */
package com.CyleRia.Elissa;

import android.widget.ScrollView;

final class ScrollToEndTask implements Runnable
{
   final Audio137717 activity;
   final ScrollView scrollView;

   ScrollToEndTask(Audio137717 activity, ScrollView scrollView)
   {
      this.activity = activity;
      this.scrollView = scrollView;
   }

   /**
    * Restores the track info dialog's saved vertical scroll offset.
    */
   @Override
   public final void run()
   {
      this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);
   }
}
