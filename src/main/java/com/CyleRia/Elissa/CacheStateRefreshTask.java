/*
 * Runs on a background thread and updates, for each item of the activity's playlist, the cached
 * flag and playback state that the cache service holds. It then tells the list adapter to redraw
 * if anything changed. doInBackground reads the activity's playlist, audioService and
 * audioCacheService and returns a Boolean. onPostExecute runs on the UI thread and acts only on
 * true from a task that was not cancelled. No constructor sets activity, so it must be assigned
 * before execute.
 */
package com.CyleRia.Elissa;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheStateRefreshTask extends AsyncTask {
    /**
     * Assigned by the caller after construction; doInBackground dereferences it without a null
     * check.
     */
    Audio137600 activity;

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean changed = (Boolean) result;
        // A cancelled task drops its result, so a stale refresh never triggers a redraw.
        if (!this.isCancelled() && changed) {
            BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean changed;
        if (this.activity.playlist != null && this.activity.audioCacheService != null) {
            // A cached flag survives only when storage is available and the activity still reports
            // the item as cached.
            boolean keepCached = AudioUtils.isStorageAvailable();
            boolean preloadEnabled = AudioUtils.isPreloadEnabled();
            if (this.activity.audioService != null) {
                boolean samePlaylist = this.activity.playlist.isSamePlaylist(this.activity.audioService.getPlaylist());
                // When samePlaylist is false, the later checks stop every playing or streaming
                // entry and skip the current-item update, whatever currentItem holds.
                AudioItem currentItem = samePlaylist ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
                int count = this.activity.playlist.size();
                changed = false;
                // isCancelled is checked before each item, so a cancel stops the loop part way and
                // keeps the changes already made.
                for (int i = 0; i < count && !this.isCancelled(); i++) {
                    AudioItem item = this.activity.playlist.getItem(i);
                    if (item != null) {
                        String id = item.getUri();
                        boolean isCurrent = item.isSameAs(currentItem);
                        if (this.activity.audioCacheService.hasItem(id)) {
                            CacheItem cacheItem = this.activity.audioCacheService.getItem(id);
                            // Example: an item marked cached while storage is unavailable loses
                            // the flag, even if the activity lists it as cached.
                            if (cacheItem.isCached() && !(keepCached && this.activity.isCached(id))) {
                                this.activity.audioCacheService.setCached(id, false);
                                changed = true;
                            }

                            CacheState state = cacheItem.getState();
                            // A queued item is downloaded only when preloading is on, the item is
                            // cacheable and its source is not local. This path never sets changed.
                            if (preloadEnabled && state == CacheState.QUEUED) {
                                if (item.isCacheable() && !item.getSource().isLocal()) {
                                    this.activity.audioCacheService.download(item.getUri(), false, false);
                                }
                            } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!samePlaylist || !isCurrent)) {
                                this.activity.audioCacheService.setStatus(id, CacheState.STOPPED);
                                changed = true;
                            }
                        }

                        // The current item's status is rewritten on every run while it plays or is
                        // paused, so changed is true and the list redraws each time. A current
                        // item that is neither playing nor paused keeps its state.
                        if (samePlaylist && isCurrent) {
                            if (this.activity.audioService.isPlaying()) {
                                if (this.activity.audioService.isStreaming()) {
                                    this.activity.audioCacheService.setStatus(id, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    this.activity.audioCacheService.setStatus(id, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (this.activity.audioService.isPaused()) {
                                this.activity.audioCacheService.setStatus(id, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // Without a playback service, only cached flags are checked; playback states and
                // preloading are left as they are.
                int count = this.activity.playlist.size();
                changed = false;
                for (int i = 0; i < count && !this.isCancelled(); i++) {
                    AudioItem item = this.activity.playlist.getItem(i);
                    if (item != null) {
                        String id = item.getUri();
                        if (this.activity.audioCacheService.hasItem(id)
                                && this.activity.audioCacheService.getItem(id).isCached()
                                && !(keepCached && this.activity.isCached(id))) {
                            this.activity.audioCacheService.setCached(id, false);
                            changed = true;
                        }
                    }
                }
            }
        } else {
            if (this.activity.playlist != null) {
                AudioCacheService cacheService = this.activity.audioCacheService;
            }
            // A missing playlist or cache service reports no change.
            changed = false;
        }

        return new Boolean(changed);
    }
}
