package com.CyleRia.Elissa;

import android.widget.ScrollView;

final class ScrollRunnable2 implements Runnable
{
   final Audio137716 activity;
   final ScrollView scrollView;

   ScrollRunnable2(Audio137716 activity, ScrollView scrollView)
   {
      this.activity = activity;
      this.scrollView = scrollView;
   }

   @Override
   public final void run()
   {
      // Restores the saved vertical offset; the horizontal offset is always 0.
      this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);
   }
}
