/*
 * Runs when a track's asset can't be opened and shows the track info dialog with only the item's
 * own title and description.
 */
package com.CyleRia.Elissa;

final class IoErrorReporter implements Runnable
{
   final Audio137717 activity;
   final AudioItem item;

   IoErrorReporter(Audio137717 activity, AudioItem item)
   {
      this.activity = activity;
      this.item = item;
   }

   /**
    * The asset could not be opened: dialog 2 shows only the item's title and description.
    */
   @Override
   public final void run()
   {
      // Dialog 3 is removed before dialog 2 is shown.
      this.activity.removeDialog(3);
      this.activity.infoLoadTask = null;
      this.activity.pendingTrackItem = null;
      this.activity.trackInfoTitle = this.item.getTitle();
      // The tag fields are blanked so no tags from an earlier track appear in the dialog.
      this.activity.trackInfoArtist = "";
      this.activity.trackInfoAlbum = "";
      this.activity.trackInfoYear = "";
      this.activity.trackInfoShoutcast = "";
      this.activity.trackInfoDescription = this.item.getDescription();
      // The dialog opens scrolled to the top.
      this.activity.trackInfoScrollY = 0;
      this.activity.showingTrackInfo = true;
      this.activity.showDialog(2);
   }
}
