package com.CyleRia.Elissa;

/**
 * The listener AudioCacheService gives its own cache: each state change goes out as a
 * STATUS_CHANGE broadcast and on to the listener set on the service.
 */
final class CacheChangeListener implements AudioCacheListener {
	private final AudioCacheService service;

	CacheChangeListener(AudioCacheService service) {
		this.service = service;
	}

	public void onStatusChanged(String uri, CacheState status) {
		service.broadcastStatusChange(uri, status);
		if (service.listener != null) {
			service.listener.onStatusChanged(uri, status);
		}
	}
}
