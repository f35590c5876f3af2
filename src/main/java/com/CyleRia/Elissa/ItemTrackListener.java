package com.CyleRia.Elissa;

final class ItemTrackListener implements LoadCallback
{
   final AudioItem item;
   final Audio137717 activity;

   ItemTrackListener(Audio137717 activity, AudioItem item)
   {
      this.activity = activity;
      this.item = item;
   }

   @Override
   public final void onLoaded(LoadedTrack track)
   {
      this.activity.postTrackInfo(this.item, track);
   }

   @Override
   public final void onError(String content, int code)
   {
      String message = "onError: " + code + " for: " + content;
      // Both codes share one branch, and each new error overwrites the stored content.
      switch(code)
      {
      case -3:
      case -1:
         this.activity.lastErrorHtml = content;
         break;
      default:
         break;
      }
   }
}
