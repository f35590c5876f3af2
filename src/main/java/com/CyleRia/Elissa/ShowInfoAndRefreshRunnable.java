package com.CyleRia.Elissa;

final class ShowInfoAndRefreshRunnable implements Runnable
{
   final AudioItem item;
   final LoadedTrack track;
   final Audio137717 activity;

   ShowInfoAndRefreshRunnable(Audio137717 activity, AudioItem item, LoadedTrack track)
   {
      this.activity = activity;
      this.item = item;
      this.track = track;
   }

   /**
    * Dialog 3 is removed before dialog 2 is shown.
    */
   @Override
   public final void run()
   {
      this.activity.removeDialog(3);
      this.activity.setTrackInfo(this.item, this.track);
      this.activity.trackInfoScrollY = 0;
      this.activity.showingTrackInfo = true;
      this.activity.showDialog(2);
   }
}
