package com.CyleRia.Elissa;

final class TrackItemListener implements LoadCallback
{
   final Audio137716 activity;
   final AudioItem item;

   TrackItemListener(Audio137716 activity, AudioItem item)
   {
      this.activity = activity;
      this.item = item;
   }

   @Override
   public final void onLoaded(LoadedTrack track)
   {
      this.activity.showMetadata(this.item, track);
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
         this.activity.lastPageHtml = content;
         break;
      default:
         break;
      }
   }
}
