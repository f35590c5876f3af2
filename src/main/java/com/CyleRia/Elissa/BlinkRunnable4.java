/*
 * Makes currentTimeView blink. Each run shows the view when playlistLoading is true and hides it
 * when false, then inverts the flag, so successive runs alternate between visible and invisible.
 */
package com.CyleRia.Elissa;

import android.view.View;

final class BlinkRunnable4 implements Runnable
{
   final Audio137716 activity;

   BlinkRunnable4(Audio137716 activity)
   {
      this.activity = activity;
   }

   @Override
   public final void run()
   {
      if(this.activity.currentTimeView != null)
      {
         if(this.activity.playlistLoading)
            this.activity.currentTimeView.setVisibility(View.VISIBLE);
         else
            this.activity.currentTimeView.setVisibility(View.INVISIBLE);
         boolean toggled;
         if(!this.activity.playlistLoading)
            toggled = true;
         else
            toggled = false;
         // run does not repost itself, so each toggle needs its own post.
         this.activity.playlistLoading = toggled;
      }
   }
}
