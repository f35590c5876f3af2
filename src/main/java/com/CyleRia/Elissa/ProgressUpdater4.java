package com.CyleRia.Elissa;

final class ProgressUpdater4 implements Runnable
{
   final Audio137716 activity;

   ProgressUpdater4(Audio137716 activity)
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
               this.activity.setCurrentTime(TimeFormatter.format(position));
            }
            else
            {
               this.activity.seekBar.setProgress(position);
               this.activity.setCurrentTime("0:00");
            }

            // keep updating once a second while playing
            if(this.activity.audioService.isPlaying())
               this.activity.seekBar.postDelayed(this.activity.progressUpdater, 1000L);
         }
         else
         {
         }
      }
   }
}
