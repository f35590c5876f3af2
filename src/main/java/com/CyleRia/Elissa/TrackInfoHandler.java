package com.CyleRia.Elissa;

final class TrackInfoHandler implements InfoCallback
{
   final AudioItem item;
   final Audio137717 activity;

   TrackInfoHandler(Audio137717 activity, AudioItem item)
   {
      this.activity = activity;
      this.item = item;
   }

   /**
    * Replaces dialog 3 with dialog 2, filled with this item's details.
    */
   @Override
   public final void onTrackInfo(TrackInfo info)
   {
      this.activity.removeDialog(3);
      Audio137717.access$5000(this.activity);
      this.activity.trackInfoTitle = this.item.getTitle();
      // A null info blanks artist, album and year so values from an earlier item never show.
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
      this.activity.trackInfoDetails = this.item.getDetails();
      Audio137717.access$4600(this.activity);
      // Set before showDialog(2) so the flag is already true while the dialog is up.
      this.activity.showingTrackInfo = true;
      Audio137717.access$5300(this.activity);
      this.activity.showDialog(2);
   }
}
