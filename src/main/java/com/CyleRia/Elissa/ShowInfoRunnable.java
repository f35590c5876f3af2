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

   /**
    * Shows dialog 2 with only the item's title and details; the other fields are blanked so
    * earlier values never carry over.
    */
   @Override
   public final void run()
   {
      this.activity.removeDialog(3);
      Audio137716.access$5000(this.activity);
      Audio137716.access$5300(this.activity);
      this.activity.trackInfoTitle = this.item.getTitle();
      this.activity.trackInfoArtist = "";
      this.activity.trackInfoAlbum = "";
      this.activity.trackInfoYear = "";
      this.activity.trackInfoShoutcast = "";
      this.activity.trackInfoDetails = this.item.getDetails();
      Audio137716.access$4600(this.activity);
      this.activity.showingTrackInfo = true;
      this.activity.showDialog(2);
   }
}
