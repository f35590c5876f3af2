package com.CyleRia.Elissa;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass that brings the cached flags and play states of Audio137231's playlist in line
 * with the cache and audio services. It returns whether the list needs redrawing.
 */
final class RefreshTask extends AsyncTask<Object, Object, Boolean> {
	/**
	 * Must be set before execute, because the background thread reads it without a null check.
	 */
	Audio137231 activity;

	@Override
	protected final Boolean doInBackground(Object... params) {
		boolean redraw = false;
		Playlist playlist = activity.playlist;
		AudioCacheService cache = activity.cacheService;
		AudioService service = activity.audioService;
		if ((playlist == null) || (cache == null)) {
			return false;
		}
		// The service's current item counts only while it plays this same playlist.
		boolean onService = (service != null) && playlist.isSamePlaylist(service.getPlaylist());
		AudioItem currentItem = onService ? service.getCurrentItem() : AudioItem.empty();
		for (int i = 0; (i < playlist.size()) && !isCancelled(); i++) {
			AudioItem item = playlist.getItem(i);
			String key = item.getUri();
			boolean isCurrent = onService && item.isSameAs(currentItem);
			if (cache.hasItem(key)) {
				CacheItem cacheItem = cache.getItem(key);
				// A cached entry stays marked only while storage is there and its file exists.
				if (cacheItem.isCached() && (!AudioUtils.isStorageAvailable() || !activity.isCached(key))) {
					cache.setCached(key, false);
					redraw = true;
				}
				CacheState state = cacheItem.getState();
				if ((state == CacheState.QUEUED) && AudioUtils.isPreloadEnabled()) {
					if (item.isCacheable() && !item.getSource().isLocal()) {
						cache.download(key, false, false);
					}
				} else if (((state == CacheState.PLAYING) || (state == CacheState.STREAMING)) && !isCurrent) {
					cache.setStatus(key, CacheState.STOPPED);
					redraw = true;
				}
			}
			if (isCurrent && (service.isPlaying() || service.isPaused())) {
				cache.setStatus(key, service.isPaused() ? CacheState.PAUSED
						: (service.isStreaming() ? CacheState.STREAMING : CacheState.PLAYING));
				redraw = true;
			}
		}
		return redraw;
	}

	@Override
	protected final void onPostExecute(Boolean redraw) {
		// A cancelled run skips the redraw.
		if (!isCancelled() && redraw) {
			BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
}
