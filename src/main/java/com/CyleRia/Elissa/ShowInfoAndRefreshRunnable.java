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
    * Dialog 3 is removed before dialog 2 is shown. access$4100 gets the item's uri last, after the
    * dialog is up.
    */
   @Override
   public final void run()
   {
      this.activity.removeDialog(3);
      Audio137717.access$3200(this.activity, this.item, this.track);
      Audio137717.access$4600(this.activity);
      this.activity.showingTrackInfo = true;
      this.activity.showDialog(2);
      Audio137717.access$4100(this.activity, this.item.getUri());
   }
}
