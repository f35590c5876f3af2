/*
 * Reconciles the cache service's flags and states with the activity's playlist on a background
 * thread, then redraws the list on the UI thread if anything changed. For each playlist item the
 * cache service holds, it clears the cached flag unless storage is available and
 * Audio136692.isCached agrees. When preload is on it re-requests queued downloads, and it resets
 * stale PLAYING or STREAMING rows to STOPPED. The row the audio service is playing from this same
 * playlist gets STREAMING, PLAYING or PAUSED. Without an audio service only the cached flags are
 * checked.
 */
package com.CyleRia.Elissa;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask extends AsyncTask {
    /**
     * Must be assigned before execute, since doInBackground dereferences it without a null check.
     */
    Audio136692 activity;

    /**
     * Nothing to undo here; after cancel, onPostExecute is not called and the loop stops at its
     * next isCancelled check.
     */
    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final Object doInBackground(final Object[] parameters) {
        // Set on any write that alters what a row shows; returned as the task's result.
        boolean listChanged = false;

        if ((this.activity.playlist != null) && (this.activity.cacheService != null)) {
            AudioItem currentItem;
            String key;
            CacheItem cacheItem;
            // Holds whether storage is available; only then can a cached flag survive.
            boolean isCachingEnabled = AudioUtils.isStorageAvailable();
            // Holds whether preload is enabled; only then are queued items downloaded again.
            boolean isOffline = AudioUtils.isPreloadEnabled();

            if (this.activity.audioService != null) {
                // Decides whether the service's current item can match any row of this playlist.
                boolean samePlaylist = this.activity.playlist.isSamePlaylist(this.activity.audioService.getPlaylist());

                if (samePlaylist) {
                    currentItem = this.activity.audioService.getCurrentItem();
                } else {
                    // Rows are compared against an empty item here, and every later current-row
                    // check also requires samePlaylist, so no row is treated as current.
                    currentItem = AudioItem.empty();
                }

                int size = this.activity.playlist.size();

                for (int i = 0; i < size; ++i) {
                    // Checked once per item, so a cancel takes effect between items.
                    if (isCancelled()) {
                        break;
                    }

                    AudioItem item = this.activity.playlist.getItem(i);

                    if (item != null) {
                        key = item.getUri();
                        boolean isCurrent = item.isSameAs(currentItem);

                        if (this.activity.cacheService.hasItem(key)) {
                            cacheItem = this.activity.cacheService.getItem(key);

                            if (cacheItem.isCached()) {
                                // A cached item keeps its flag only when caching is on and
                                // isCached holds. For example, with caching off every cached
                                // item is unmarked.
                                boolean protect = isCachingEnabled && Audio136692.isCached(this.activity, key);

                                if (!protect) {
                                    this.activity.cacheService.setCached(key, false);
                                    listChanged = true;
                                }
                            }

                            CacheState cacheState = cacheItem.getState();

                            // A QUEUED item is downloaded again only if it is cacheable and its
                            // source is not local.
                            if (isOffline && (cacheState == CacheState.QUEUED)) {
                                if (item.isCacheable() && (!item.getSource().isLocal())) {
                                    this.activity.cacheService.download(item.getUri(), false, false);
                                }
                            } else if (((cacheState == CacheState.PLAYING) || (cacheState == CacheState.STREAMING)) && ((!samePlaylist) || (!isCurrent))) {
                                // A row still marked PLAYING or STREAMING that is not the
                                // service's current item is reset. For example, after the service
                                // moves from row 2 to row 3, row 2 becomes STOPPED here and row 3
                                // gets its live state below.
                                this.activity.cacheService.setStatus(key, CacheState.STOPPED);
                                listChanged = true;
                            }
                        }

                        // Runs whether or not hasItem matched, so the current row's status is set
                        // even for a key the cache service did not list.
                        if (samePlaylist && isCurrent) {
                            if (this.activity.audioService.isPlaying()) {
                                if (this.activity.audioService.isStreaming()) {
                                    this.activity.cacheService.setStatus(key, CacheState.STREAMING);
                                    listChanged = true;
                                } else {
                                    this.activity.cacheService.setStatus(key, CacheState.PLAYING);
                                    listChanged = true;
                                }
                            } else if (this.activity.audioService.isPaused()) {
                                // Paused applies only when not playing; if the service is neither,
                                // the row's status is left untouched.
                                this.activity.cacheService.setStatus(key, CacheState.PAUSED);
                                listChanged = true;
                            }
                        }
                    }
                }
            } else {
                // With no audio service no row can be current, so states are not touched and only
                // cached flags are rechecked.
                int size = this.activity.playlist.size();

                for (int i = 0; i < size; ++i) {
                    if (isCancelled()) {
                        break;
                    }

                    AudioItem item = this.activity.playlist.getItem(i);

                    if (item != null) {
                        key = item.getUri();
                        if ((this.activity.cacheService.hasItem(key)) && (this.activity.cacheService.getItem(key).isCached())) {
                            final boolean isCached = isCachingEnabled && Audio136692.isCached(this.activity, key);

                            if (!isCached) {
                                this.activity.cacheService.setCached(key, false);
                                listChanged = true;
                            }
                        }
                    }
                }
            }
        }

        // Autoboxed to Boolean, which onPostExecute casts back.
        return listChanged;
    }

    @Override
    protected final void onPostExecute(final Object returnValue) {
        Boolean listChanged = (Boolean) returnValue;

        // Only an uncancelled run that changed something triggers a redraw, and onPostExecute runs
        // on the UI thread as notifyDataSetChanged requires.
        if ((!isCancelled()) && (listChanged.booleanValue())) {
            BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
