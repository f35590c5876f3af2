package com.CyleRia.Elissa;

import android.view.View;

final class ViewBlinkRunnable implements Runnable
{
   final Audio137717 activity;

   ViewBlinkRunnable(Audio137717 activity)
   {
      this.activity = activity;
   }

   @Override
   public final void run()
   {
      if(this.activity.timeCurrentView != null)
      {
         if(this.activity.stopRequested)
            this.activity.timeCurrentView.setVisibility(View.VISIBLE);
         else
            this.activity.timeCurrentView.setVisibility(View.INVISIBLE);
         boolean toggled;
         if(!this.activity.stopRequested)
            toggled = true;
         else
            toggled = false;
         // run does not repost itself, so each toggle needs its own post.
         this.activity.stopRequested = toggled;
      }
   }
}
