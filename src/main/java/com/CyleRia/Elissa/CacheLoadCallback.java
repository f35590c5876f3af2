package com.CyleRia.Elissa;

/**
 * The listener a loaded cache gets from the loader receiver. It tells the state changes of the
 * loaded entries as CacheChangeListener does.
 */
final class CacheLoadCallback implements AudioCacheListener {
	private final AudioCacheService$AudioCacheLoaderReceiver receiver;

	CacheLoadCallback(AudioCacheService$AudioCacheLoaderReceiver receiver) {
		this.receiver = receiver;
	}

	public void onStatusChanged(String uri, CacheState status) {
		receiver.service.broadcastStatusChange(uri, status);
		if (receiver.service.listener != null) {
			receiver.service.listener.onStatusChanged(uri, status);
		}
	}
}
