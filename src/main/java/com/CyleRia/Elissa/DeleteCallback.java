package com.CyleRia.Elissa;

/**
 * Finishes AudioCacheService.deleteCached once DeleteTask is done: a deleted file leaves its entry
 * uncached and READY and is broadcast as DELETED; a file that stays is broadcast as an ERROR.
 */
final class DeleteCallback {
	private final AudioCacheService service;
	private final String uri;
	private final String path;

	DeleteCallback(AudioCacheService service, String uri, String path) {
		this.service = service;
		this.uri = uri;
		this.path = path;
	}

	void onDeleteFinished(boolean deleted) {
		if (deleted) {
			service.setCached(uri, false);
			service.setStatus(uri, CacheState.READY);
			service.broadcastDeleted(uri, path);
		} else {
			service.broadcastErrorMessage(uri, "Unable to delete " + path);
		}
	}
}
