/*
 * Matches the cache service's records for each URL in the owner's playlist against the playback
 * service, off the UI thread. Changes trigger a list adapter refresh on the UI thread. With no
 * playback service, only the cached-flag pass runs. owner must be set before execute, because it
 * is read without a null check.
 */
package com.CyleRia.Elissa;

import android.os.AsyncTask;

 final class CacheRefreshTask3 extends AsyncTask<Void, Void, Boolean> {


Audio137355 owner;

@Override
	protected Boolean doInBackground(Void... params) {
	    boolean changed = false;
	    // With no playlist or no cache service there is nothing to match, so the task reports no
	    // change.
	    if (owner.playlist == null || owner.audioCacheService == null) return new Boolean(false);

	    final boolean keepOnline = com.CyleRia.Elissa.AudioUtils.isStorageAvailable();
	    final boolean forceRefresh = com.CyleRia.Elissa.AudioUtils.isPreloadEnabled();

	    if (owner.audioService != null) {
	    // The service's current item counts as top only when it plays this same playlist.
	    // Otherwise an empty item is used, so no entry matches.
	    boolean topInPlaylist = owner.playlist.isSamePlaylist(owner.audioService.getPlaylist());
	    AudioItem top = topInPlaylist ? owner.audioService.getCurrentItem() : AudioItem.empty();

	    int count = owner.playlist.size();

	    for (int i = 0; i < count && !isCancelled(); i++) {
	        AudioItem it = owner.playlist.getItem(i);
	        if (it == null) continue;

	        String url = it.getUri();
	        boolean isTop = it.isSameAs(top);

	        if (owner.audioCacheService.hasItem(url)) {
	            CacheItem e = owner.audioCacheService.getItem(url);
	            if (e.isCached()) {
	                 // A cached flag survives only when storage is available and the owner also
	                 // reports the URL as cached. With keepOnline false, every cached flag found
	                 // is cleared.
	                 boolean isProtected = keepOnline && owner.isCached(url);
	                if (!isProtected) {
	                    owner.audioCacheService.setCached(url, false);
	                    changed = true;
	                }
	            }

	            CacheState st = e.getState();
	            // When preloading is on, a queued entry downloads only if it is cacheable and not
	            // local. Such an entry never reaches the else branch's stale-state reset.
	            if (forceRefresh && st == CacheState.QUEUED) {
	                if (it.isCacheable() && !it.getSource().isLocal()) {
	                    owner.audioCacheService.download(it.getUri(), false, false);
	                }
	            } else if (st == CacheState.PLAYING || st == CacheState.STREAMING) {
	                // Reset any stale playing status
	                if (!(topInPlaylist && isTop)) {
	                    owner.audioCacheService.setStatus(url, CacheState.STOPPED);
	                    changed = true;
	                }
	            }
	        }

	        // Update current title status if needed
	        if (topInPlaylist && isTop) {
	            // The top entry's status is rewritten from the live service as STREAMING, PLAYING
	            // or PAUSED. A stopped service leaves it as it was.
	            if (owner.audioService.isPlaying()) {
	                if (owner.audioService.isStreaming()) {
	                    owner.audioCacheService.setStatus(url, CacheState.STREAMING);
	                    changed = true;
	                } else {
	                    owner.audioCacheService.setStatus(url, CacheState.PLAYING);
	                    changed = true;
	                }
	            } else if (owner.audioService.isPaused()) {
	                owner.audioCacheService.setStatus(url, CacheState.PAUSED);
	                changed = true;
	            }
	        }
	    }
	    } else {
	        int count = owner.playlist.size();
	        for (int i = 0; i < count && !isCancelled(); i++) {
	            AudioItem it = owner.playlist.getItem(i);
	            if (it == null) continue;

	            String url = it.getUri();
	            if (owner.audioCacheService.hasItem(url) && owner.audioCacheService.getItem(url).isCached()
	                    && !(keepOnline && owner.isCached(url))) {
	                owner.audioCacheService.setCached(url, false);
	                changed = true;
	            }
	        }
	    }

	    return new Boolean(changed);
	}

	@Override
	protected void onCancelled() {
	}
@Override
	protected void onPostExecute(Boolean result) {
		// A cancelled task or an unchanged pass skips the list redraw.
		if (!isCancelled() && result.booleanValue() ) {
			android.widget.BaseAdapter ad = (android.widget.BaseAdapter) owner.getListAdapter();
			if (ad != null) ad.notifyDataSetChanged();
		}
}
}
