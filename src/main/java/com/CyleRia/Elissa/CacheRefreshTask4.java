package com.CyleRia.Elissa;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Walks the playlist in the background, unmarks cached entries, and aligns cache states
 * with the audio service. Returns whether the list needs redrawing.
 */
final class CacheRefreshTask4 extends AsyncTask<Object, Object, Object> {
    
    /**
     * Must be assigned before execution, because the background thread reads it without a null
     * check.
     */
    Audio136882 activity;
    
    @Override
    protected final Object doInBackground(Object[] params) {
        boolean redraw = false;
        
        // With no playlist or no cache service, nothing changes and no redraw follows.
        if (activity.playlist != null && activity.cacheService != null) {
            final boolean storageAvailable = AudioUtils.isStorageAvailable();
            final boolean preloadEnabled = AudioUtils.isPreloadEnabled();
            if (activity.audioService != null) {
                // The service's current item is only used when the service holds this same
                // playlist. Otherwise an empty item is compared, so no track counts as current.
                final boolean playlistOnService = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                final AudioItem currentItem = playlistOnService ? activity.audioService.getCurrentItem() : AudioItem.empty();
                final int listSize = activity.playlist.size();
                // Cancellation is checked per track, so a cancelled run stops mid-list.
                for(int trackIndex = 0; trackIndex < listSize && !isCancelled(); ++trackIndex) {
                    final AudioItem playlistItem = activity.playlist.getItem(trackIndex);
                    if (playlistItem != null) {
                        final String playlistItemKey = playlistItem.getUri();
                        final boolean itemIsCurrent = playlistItem.isSameAs(currentItem);
                        if (activity.cacheService.hasItem(playlistItemKey)) {
                            final CacheItem cacheItem = activity.cacheService.getItem(playlistItemKey);
                            
                            // A cached entry is unmarked unless storage is available and the key
                            // is kept in cache.
                            if (cacheItem.isCached() && (!storageAvailable || !activity.isCached(playlistItemKey))) {
                                activity.cacheService.setCached(playlistItemKey, false);
                                redraw = true;
                            }
                            CacheState cacheState = cacheItem.getState();
                            // With preloading enabled, a queued downloadable item whose source is
                            // not local starts downloading.
                            if (preloadEnabled && cacheState == CacheState.QUEUED) {
                                if (playlistItem.isCacheable() && !playlistItem.getSource().isLocal()) {
                                    activity.cacheService.download(playlistItem.getUri(), false, false);
                                }
                            }
                            else if (cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) {
                                // Playing or streaming states left on non-current tracks are reset
                                // to STOPPED.
                                if (!playlistOnService || !itemIsCurrent) {
                                    activity.cacheService.setStatus(playlistItemKey, CacheState.STOPPED);
                                    redraw = true;
                                }
                            }
                        }
                        
                        // This also applies to tracks that the cache service does not contain.
                        if (playlistOnService && itemIsCurrent) {
                            if (activity.audioService.isPlaying()) {
                                if (activity.audioService.isStreaming()) {
                                    activity.cacheService.setStatus(playlistItemKey, CacheState.STREAMING);
                                    redraw = true;
                                }
                                else {
                                    activity.cacheService.setStatus(playlistItemKey, CacheState.PLAYING);
                                    redraw = true;
                                }
                            }
                            else if (activity.audioService.isPaused()) {
                                activity.cacheService.setStatus(playlistItemKey, CacheState.PAUSED);
                                redraw = true;
                            }
                        }
                    }
                }
            }
            else {
                // Without an audio service, only the unmarking rule applies.
                final int listSize = activity.playlist.size();
                for(int trackIndex = 0; trackIndex < listSize && !isCancelled(); ++trackIndex) {
                    final AudioItem playlistItem = activity.playlist.getItem(trackIndex);
                    if (playlistItem != null) {
                        final String playlistItemKey = playlistItem.getUri();
                        if (activity.cacheService.hasItem(playlistItemKey)) {
                            final CacheItem cacheItem = activity.cacheService.getItem(playlistItemKey);
                            if (cacheItem.isCached() && (!storageAvailable || !activity.isCached(playlistItemKey))) {
                                activity.cacheService.setCached(playlistItemKey, false);
                                redraw = true;
                            }
                        }
                    }
                }
            }
        }
        
        return Boolean.valueOf(redraw);
    }
    
    @Override
    protected final void onPostExecute(Object result) {
        // A cancelled run skips the redraw even if entries changed.
        if (!isCancelled()) {
            boolean redraw = (Boolean)result;
            if (redraw) {
                BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                if (adapter != null) adapter.notifyDataSetChanged();
            }
        }
    }
    
    @Override
    protected final void onCancelled() {
    }
    
}
