/*
 * Does the same per-item cache and playback state refresh for an Audio137359 activity.
 * doInBackground walks the activity's playlist against its audioService and audioCacheService and
 * returns a Boolean. onPostExecute redraws the list adapter only on true from a task that was not
 * cancelled. No constructor sets activity, so the caller must assign it before execute.
 */
package com.CyleRia.Elissa;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class PlaylistStateRefreshTask extends AsyncTask {
    /**
     * Set by the caller; doInBackground uses it without a null check.
     */
    Audio137359 activity;

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean changed = (Boolean) result;
        // The result of a cancelled task is ignored, so the adapter is left untouched.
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
            // keepCached needs storage to be available; without it, every cached flag found below
            // is cleared.
            boolean keepCached = AudioUtils.isStorageAvailable();
            boolean preloadEnabled = AudioUtils.isPreloadEnabled();
            if (this.activity.audioService != null) {
                boolean samePlaylist = this.activity.playlist.isSamePlaylist(this.activity.audioService.getPlaylist());
                // If the service plays another playlist, samePlaylist is false, so playing or
                // streaming entries here are all stopped and no item counts as current.
                AudioItem currentItem = samePlaylist ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
                int count = this.activity.playlist.size();
                changed = false;
                // The loop tests isCancelled before each item; a cancel ends it early and keeps
                // earlier updates.
                for (int i = 0; i < count && !this.isCancelled(); i++) {
                    AudioItem item = this.activity.playlist.getItem(i);
                    if (item != null) {
                        String id = item.getUri();
                        boolean isCurrent = item.isSameAs(currentItem);
                        if (this.activity.audioCacheService.hasItem(id)) {
                            CacheItem cacheItem = this.activity.audioCacheService.getItem(id);
                            // Example: storage available but the activity no longer reports the
                            // item as cached, so the flag is cleared and changed becomes true.
                            if (cacheItem.isCached() && !(keepCached && this.activity.isCached(id))) {
                                this.activity.audioCacheService.setCached(id, false);
                                changed = true;
                            }

                            CacheState state = cacheItem.getState();
                            // Preloading starts a download for a queued, cacheable, non-local
                            // item, but this does not count as a change.
                            if (preloadEnabled && state == CacheState.QUEUED) {
                                if (item.isCacheable() && !item.getSource().isLocal()) {
                                    this.activity.audioCacheService.download(item.getUri(), false, false);
                                }
                            } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!samePlaylist || !isCurrent)) {
                                this.activity.audioCacheService.setStatus(id, CacheState.STOPPED);
                                changed = true;
                            }
                        }

                        // The current item gets STREAMING, PLAYING or PAUSED from the service on
                        // each run, which sets changed even when the state is unchanged.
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
                // With no playback service, only stale cached flags are cleared.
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
            // No playlist or no cache service gives false, so nothing redraws.
            changed = false;
        }

        return new Boolean(changed);
    }
}
