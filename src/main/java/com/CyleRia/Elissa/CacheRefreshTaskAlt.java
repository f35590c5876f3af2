/*
 * Runs the same playlist and cache reconciliation for Audio137717 on a background thread and
 * redraws its list afterwards when needed. Cached flags are cleared unless storage is available
 * and the activity's isCached agrees. With preload on, queued downloads are requested again. Stale
 * PLAYING or STREAMING rows become STOPPED, and the audio service's current row gets STREAMING,
 * PLAYING or PAUSED. The returned Boolean tells onPostExecute whether to call
 * notifyDataSetChanged.
 */
package com.CyleRia.Elissa;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTaskAlt extends AsyncTask {
    /**
     * Must be set before execute; doInBackground reads it without a null check.
     */
    Audio137717 activity;

    /**
     * Nothing to release on cancel; onPostExecute is skipped for a cancelled task.
     */
    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final Object doInBackground(Object[] array) {
        // Becomes true on any setCached or setStatus call and is the task's result.
        boolean listChanged = false;
        String trackId;
        CacheItem trackCacheItem;
        // Without a playlist or cache service the task returns false and the list is not redrawn.
        if (this.activity.playlist == null || this.activity.audioCacheService == null) {
            boolean unchanged = false;
            return new Boolean(unchanged);
        } else {
            // Holds whether storage is available; a cached flag survives only when it is.
            boolean isCaching = AudioUtils.isStorageAvailable();
            // Holds whether preload is enabled, which gates re-downloading queued items.
            boolean isOffline = AudioUtils.isPreloadEnabled();
            if (this.activity.audioService != null) {
                // A different playlist in the service means none of these rows can be its current
                // track.
                boolean inPlaylist = this.activity.playlist.isSamePlaylist(this.activity.audioService.getPlaylist());
                AudioItem currentTrack;
                if (inPlaylist) {
                    currentTrack = this.activity.audioService.getCurrentItem();
                } else {
                    // Every current-row check below also tests inPlaylist, so the empty item never
                    // marks a row as current.
                    currentTrack = AudioItem.empty();
                }
                int tracks = this.activity.playlist.size();

                // Cancellation is part of the loop condition, so a cancelled task stops before the
                // next item.
                for (int index = 0; index < tracks && !this.isCancelled(); index++) {
                    AudioItem currentItem = this.activity.playlist.getItem(index);
                    if (currentItem != null) {
                        trackId = currentItem.getUri();
                        boolean isCurrentTrack = currentItem.isSameAs(currentTrack);
                        if (this.activity.audioCacheService.hasItem(trackId)) {
                            trackCacheItem = this.activity.audioCacheService.getItem(trackId);
                            // A cached item is unmarked unless storage is available and isCached
                            // holds. For example, without storage every cached item is unmarked.
                            if (trackCacheItem.isCached() && (!isCaching || !this.activity.isCached(trackId))) {
                                this.activity.audioCacheService.setCached(trackId, false);
                                listChanged = true;
                            }

                            CacheState state = trackCacheItem.getState();
                            // The else branch is the preload, QUEUED case. It requests the
                            // download again for items that are downloadable and not local.
                            if (!isOffline || state != CacheState.QUEUED) {
                                // Only rows that are no longer the service's current track are
                                // stopped. For example, if the service moved from row 4 to row 5,
                                // row 4 goes to STOPPED and row 5 is updated below.
                                if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                                    if (!inPlaylist || !isCurrentTrack) {
                                        this.activity.audioCacheService.setStatus(trackId, CacheState.STOPPED);
                                        listChanged = true;
                                    }
                                }
                            } else if (currentItem.isCacheable() && !currentItem.getSource().isLocal()) {
                                this.activity.audioCacheService.download(currentItem.getUri(), false, false);
                            }
                        }

                        // Outside the hasItem check, so the live status is written even for a key
                        // the cache service had not listed.
                        if (inPlaylist && isCurrentTrack) {
                            if (this.activity.audioService.isPlaying()) {
                                if (this.activity.audioService.isStreaming()) {
                                    this.activity.audioCacheService.setStatus(trackId, CacheState.STREAMING);
                                    listChanged = true;
                                } else {
                                    this.activity.audioCacheService.setStatus(trackId, CacheState.PLAYING);
                                    listChanged = true;
                                }
                            } else if (this.activity.audioService.isPaused()) {
                                this.activity.audioCacheService.setStatus(trackId, CacheState.PAUSED);
                                listChanged = true;
                            }
                        }
                    }
                }
            } else {
                // Without an audio service no row is current, so only cached flags are rechecked
                // and states are left as they are.
                int tracks = this.activity.playlist.size();

                for (int index = 0; index < tracks && !this.isCancelled(); index++) {
                    AudioItem currentItem = this.activity.playlist.getItem(index);
                    if (currentItem != null) {
                        trackId = currentItem.getUri();
                        if (this.activity.audioCacheService.hasItem(trackId) && this.activity.audioCacheService.getItem(trackId).isCached()) {
                            boolean isProtected = isCaching && this.activity.isCached(trackId);
                            if (!isProtected) {
                                this.activity.audioCacheService.setCached(trackId, false);
                                listChanged = true;
                            }
                        }
                    }
                }
            }

            return new Boolean(listChanged);
        }
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean resultBool = (Boolean) result;
        // Redraws only for an uncancelled run that reported a change; this runs on the UI thread.
        if (!this.isCancelled()) {
            if ((resultBool).booleanValue()) {
                BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
