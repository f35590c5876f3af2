package com.CyleRia.Elissa;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask extends AsyncTask
{
   /**
    * There is no constructor, so the creator must assign this before execute; doInBackground reads
    * it at once.
    */
   Audio137716 activity;

   // brings the cache states of the playlist's items in line with the player; returns whether any changed
   @Override
   protected final Object doInBackground(Object[] params)
   {
      boolean changed;
      // Without a playlist or a cache service there is nothing to compare, so the result is false
      // and the adapter is left alone.
      if(this.activity.playlist != null && this.activity.audioCacheService != null)
      {
         boolean storageAvailable = AudioUtils.isStorageAvailable();
         boolean downloadAllowed = AudioUtils.isPreloadEnabled();
         if(this.activity.audioService != null)
         {
            // When the playlists differ, no item here can be current: currentItem falls back to
            // AudioItem.empty(), and the state updates below are also guarded by samePlaylist.
            boolean samePlaylist = this.activity.playlist.isSamePlaylist(this.activity.audioService.getPlaylist());
            AudioItem currentItem = samePlaylist ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
            int count = this.activity.playlist.size();
            changed = false;
            // Cancellation ends the loop early, and changed then covers only the items already
            // visited.
            for(int index = 0; index < count && !this.isCancelled(); index++)
            {
               AudioItem item = this.activity.playlist.getItem(index);
               if(item != null)
               {
                  String uri = item.getUri();
                  boolean isCurrent = item.isSameAs(currentItem);
                  if(this.activity.audioCacheService.hasItem(uri))
                  {
                     CacheItem cacheItem = this.activity.audioCacheService.getItem(uri);
                     // The cached flag is cleared when storage is unavailable or isCached is
                     // false for the uri.
                     if(cacheItem.isCached() && !(storageAvailable && this.activity.isCached(uri)))
                     {
                        this.activity.audioCacheService.setCached(uri, false);
                        changed = true;
                     }
                     CacheState state = cacheItem.getState();
                     // Downloads start only for QUEUED entries whose item is cacheable and not
                     // local, and only when preloading is enabled.
                     if(downloadAllowed && state == CacheState.QUEUED)
                     {
                        if(item.isCacheable() && !item.getSource().isLocal())
                           this.activity.audioCacheService.download(item.getUri(), false, false);
                     }
                     else if((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!samePlaylist || !isCurrent))
                     {
                        // An entry still marked PLAYING or STREAMING that is not the current item
                        // is set to STOPPED. For example, after the player moves from item 2 to
                        // item 3, the entry for item 2 is stopped.
                        this.activity.audioCacheService.setStatus(uri, CacheState.STOPPED);
                        changed = true;
                     }
                  }
                  // The current item's state is rewritten on every run while the player is playing
                  // or paused, so changed is true and the adapter refreshes each time in those
                  // states. A stopped player leaves the state untouched here.
                  if(samePlaylist && isCurrent)
                  {
                     if(this.activity.audioService.isPlaying())
                     {
                        if(this.activity.audioService.isStreaming())
                        {
                           this.activity.audioCacheService.setStatus(uri, CacheState.STREAMING);
                           changed = true;
                        }
                        else
                        {
                           this.activity.audioCacheService.setStatus(uri, CacheState.PLAYING);
                           changed = true;
                        }
                     }
                     else if(this.activity.audioService.isPaused())
                     {
                        this.activity.audioCacheService.setStatus(uri, CacheState.PAUSED);
                        changed = true;
                     }
                  }
               }
            }
         }
         else
         {
            // With no player bound, only stale cached flags are cleared and play states are not
            // touched.
            int count = this.activity.playlist.size();
            changed = false;
            for(int index = 0; index < count && !this.isCancelled(); index++)
            {
               AudioItem item = this.activity.playlist.getItem(index);
               if(item != null)
               {
                  String uri = item.getUri();
                  if(this.activity.audioCacheService.hasItem(uri) && this.activity.audioCacheService.getItem(uri).isCached() && !(storageAvailable && this.activity.isCached(uri)))
                  {
                     this.activity.audioCacheService.setCached(uri, false);
                     changed = true;
                  }
               }
            }
         }
      }
      else
      {
         changed = false;
      }
      return new Boolean(changed);
   }

   @Override
   protected final void onCancelled()
   {
   }

   @Override
   protected final void onPostExecute(Object result)
   {
      Boolean changed = (Boolean)result;
      // A cancelled task skips the refresh even if its background pass changed some states.
      if(!this.isCancelled() && changed)
      {
         BaseAdapter adapter = (BaseAdapter)this.activity.getListAdapter();
         if(adapter != null)
            adapter.notifyDataSetChanged();
      }
   }
}
