package com.CyleRia.Elissa;

/**
 * Receives the live-stream status that MetadataFetchTask read from the server's /7.html page, on
 * the UI thread.
 */
public interface LoadCallback {
	void onLoaded(LoadedTrack track);

	/**
	 * @param uri the stream URI that was passed to execute
	 * @param code MetadataFetchTask.LOAD_FAILED or MetadataFetchTask.LOAD_RECEIVED_HTTP_ERROR
	 */
	void onError(String uri, int code);
}
