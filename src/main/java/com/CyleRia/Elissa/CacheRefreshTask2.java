/*
 * Reconciles the cache service's per-item state with the playlist and the audio service's playback
 * off the UI thread. If anything changed, it then refreshes the list adapter on the UI thread.
 * doInBackground reads the screen's fields and writes changes straight to cacheService, and
 * onPostExecute receives the boolean redraw flag. player must be set before execute, because
 * doInBackground dereferences it without a check.
 */
package com.CyleRia.Elissa;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Walks the playlist in the background, unmarks cached entries, and aligns cache states
 * with the audio service. Returns whether the list needs redrawing.
 */
final class CacheRefreshTask2 extends AsyncTask<Object, Object, Object> {
    
    /**
     * Set by the caller before execution; nothing arrives through the params array.
     */
    Audio137722 player;
    
    @Override
    protected final Object doInBackground(Object[] params) {
        boolean redraw = false;
        
        if (player.playlist != null && player.cacheService != null) {
            // refreshWifiStatus holds isStorageAvailable(); when it is false, every cached entry
            // in the playlist is unmarked.
            final boolean refreshWifiStatus = AudioUtils.isStorageAvailable();
            // refreshBtStatus holds isPreloadEnabled(), read once so every item in this pass sees
            // the same value.
            final boolean refreshBtStatus = AudioUtils.isPreloadEnabled();
            if (player.audioService != null) {
                // Playback state is applied only when the service holds the same playlist;
                // otherwise currentItem is AudioItem.empty().
                final boolean playlistOnService = player.playlist.isSamePlaylist(player.audioService.getPlaylist());
                final AudioItem currentItem = playlistOnService ? player.audioService.getCurrentItem() : AudioItem.empty();
                final int listSize = player.playlist.size();
                // isCancelled is checked on each iteration, so a cancel stops the walk early and
                // leaves later items untouched.
                for(int trackIndex = 0; trackIndex < listSize && !isCancelled(); ++trackIndex) {
                    final AudioItem playlistItem = player.playlist.getItem(trackIndex);
                    if (playlistItem != null) {
                        final String playlistItemKey = playlistItem.getUri();
                        // itemIsCurrent compares the item with the service's current item, or with
                        // the empty item when the playlist is not on the service.
                        final boolean itemIsCurrent = playlistItem.isSameAs(currentItem);
                        if (player.cacheService.hasItem(playlistItemKey)) {
                            final CacheItem cacheItem = player.cacheService.getItem(playlistItemKey);
                            
                            // A cached entry is unmarked unless storage is available and the key
                            // is kept in cache.
                            if (cacheItem.isCached() && (!refreshWifiStatus || !player.isCached(playlistItemKey))) {
                                player.cacheService.setCached(playlistItemKey, false);
                                redraw = true;
                            }
                            CacheState cacheState = cacheItem.getState();
                            // With preloading enabled, a queued downloadable item whose source is
                            // not local starts downloading.
                            if (refreshBtStatus && cacheState == CacheState.QUEUED) {
                                if (playlistItem.isCacheable() && !playlistItem.getSource().isLocal()) {
                                    player.cacheService.download(playlistItem.getUri(), false, false);
                                }
                            }
                            else if (cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) {
                                // A PLAYING or STREAMING mark on any item other than the service's
                                // current one is reset to STOPPED. An example is the track that
                                // was playing before the service moved on.
                                if (!playlistOnService || !itemIsCurrent) {
                                    player.cacheService.setStatus(playlistItemKey, CacheState.STOPPED);
                                    redraw = true;
                                }
                            }
                        }
                        
                        // The current item gets STREAMING, PLAYING or PAUSED even when the cache
                        // service has no entry for its key. A stopped service leaves the state as
                        // is. redraw is set on every pass that writes one of these states, even if
                        // it was already the same.
                        if (playlistOnService && itemIsCurrent) {
                            if (player.audioService.isPlaying()) {
                                // isStreaming is consulted only while playing, so a paused stream
                                // is marked PAUSED like any other track.
                                if (player.audioService.isStreaming()) {
                                    player.cacheService.setStatus(playlistItemKey, CacheState.STREAMING);
                                    redraw = true;
                                }
                                else {
                                    player.cacheService.setStatus(playlistItemKey, CacheState.PLAYING);
                                    redraw = true;
                                }
                            }
                            else if (player.audioService.isPaused()) {
                                player.cacheService.setStatus(playlistItemKey, CacheState.PAUSED);
                                redraw = true;
                            }
                        }
                    }
                }
            }
            else {
                // Without an audio service, only the unmarking rule applies.
                final int listSize = player.playlist.size();
                for(int trackIndex = 0; trackIndex < listSize && !isCancelled(); ++trackIndex) {
                    final AudioItem playlistItem = player.playlist.getItem(trackIndex);
                    if (playlistItem != null) {
                        final String playlistItemKey = playlistItem.getUri();
                        if (player.cacheService.hasItem(playlistItemKey)) {
                            final CacheItem cacheItem = player.cacheService.getItem(playlistItemKey);
                            if (cacheItem.isCached() && (!refreshWifiStatus || !player.isCached(playlistItemKey))) {
                                player.cacheService.setCached(playlistItemKey, false);
                                redraw = true;
                            }
                        }
                    }
                }
            }
        }
        
        // Boxed to fit the Object result type; onPostExecute unboxes it back to a boolean.
        return new Boolean(redraw);
    }
    
    @Override
    protected final void onPostExecute(Object result) {
        // Skips the redraw if the task was cancelled.
        if (!isCancelled()) {
            boolean redraw = (Boolean)result;
            if (redraw) {
                // getListAdapter may return null before an adapter is set; the cast expects a
                // BaseAdapter.
                BaseAdapter adapter2 = (BaseAdapter)player.getListAdapter();
                if (adapter2 != null) adapter2.notifyDataSetChanged();
            }
        }
    }
    
    /**
     * Cancellation needs no cleanup, because every change was already made directly on the cache
     * service during the walk.
     */
    @Override
    protected final void onCancelled() {
    }
    
}
