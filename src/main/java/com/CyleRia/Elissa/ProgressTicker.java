package com.CyleRia.Elissa;

final class ProgressTicker implements Runnable
{
   final Audio137717 activity;

   ProgressTicker(Audio137717 activity)
   {
      this.activity = activity;
   }

   @Override
   public final void run()
   {
      if(this.activity.audioService != null)
      {
         if(this.activity.seekBar != null)
         {
            int position = this.activity.audioService.getPosition();
            // A position of -1 shows "0:00" instead of a formatted time, but the bar is still
            // given -1.
            if(position != -1)
            {
               this.activity.seekBar.setProgress(position);
               this.activity.setCurrentTimeText(TimeFormatter.format(position));
            }
            else
            {
               this.activity.seekBar.setProgress(position);
               this.activity.setCurrentTimeText("0:00");
            }

            // keep updating once a second while playing
            if(this.activity.audioService.isPlaying())
               this.activity.seekBar.postDelayed(this.activity.positionUpdater, 1000L);
         }
         else
         {
         }
      }
   }
}
