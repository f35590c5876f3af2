package com.CyleRia.Elissa;

final class TrackInfoCallback3 implements InfoCallback
{
   final Audio137716 activity;
   final AudioItem item;

   TrackInfoCallback3(Audio137716 activity, AudioItem item)
   {
      this.activity = activity;
      this.item = item;
   }

   @Override
   public final void onTrackInfo(TrackInfo info)
   {
      this.activity.removeDialog(3);
      this.activity.trackInfoTask = null;
      this.activity.trackInfoTitle = this.item.getTitle();
      // A null result still opens the dialog: the title and description come from the item, and
      // artist, album and year are empty.
      if(info != null)
      {
         this.activity.trackInfoArtist = info.getArtist();
         this.activity.trackInfoAlbum = info.getAlbum();
         this.activity.trackInfoYear = info.getYear();
      }
      else
      {
         this.activity.trackInfoArtist = "";
         this.activity.trackInfoAlbum = "";
         this.activity.trackInfoYear = "";
      }
      this.activity.trackInfoShoutcast = "";
      this.activity.trackInfoDescription = this.item.getDescription();
      this.activity.trackInfoScrollY = 0;
      this.activity.showingTrackInfo = true;
      // pendingTrackItem is cleared only at the end, just before dialog 2 is shown.
      this.activity.pendingTrackItem = null;
      this.activity.showDialog(2);
   }
}
