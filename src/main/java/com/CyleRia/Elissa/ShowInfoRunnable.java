package com.CyleRia.Elissa;

final class ShowInfoRunnable implements Runnable
{
   final Audio137716 activity;
   final AudioItem item;

   ShowInfoRunnable(Audio137716 activity, AudioItem item)
   {
      this.activity = activity;
      this.item = item;
   }

   @Override
   public final void run()
   {
      this.activity.removeDialog(3);
      this.activity.trackInfoTask = null;
      this.activity.pendingTrackItem = null;
      this.activity.trackInfoTitle = this.item.getTitle();
      this.activity.trackInfoArtist = "";
      this.activity.trackInfoAlbum = "";
      this.activity.trackInfoYear = "";
      this.activity.trackInfoShoutcast = "";
      this.activity.trackInfoDescription = this.item.getDescription();
      // The scroll offset is reset to 0, so the dialog starts at the top instead of at an earlier
      // item's offset.
      this.activity.trackInfoScrollY = 0;
      this.activity.showingTrackInfo = true;
      this.activity.showDialog(2);
   }
}
