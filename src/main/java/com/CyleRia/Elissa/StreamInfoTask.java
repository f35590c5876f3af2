package com.CyleRia.Elissa;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import java.io.IOException;
import java.util.HashMap;

/**
 * Reads the tags of a remote (or local) audio file, off the UI thread, the way MetadataLoadTask
 * reads an asset, and hands them to the InfoCallback on the UI thread. execute takes the URI.
 */
public final class StreamInfoTask extends AsyncTask<String, Void, TrackInfo> implements CancellableTask {
	private InfoCallback callback;

	public StreamInfoTask(InfoCallback callback) {
		this.callback = callback;
	}

	@Override
	protected final TrackInfo doInBackground(String ... uris) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(uris[0], new HashMap<String, String>());
			String artist = retriever.extractMetadata(2) != null ? retriever.extractMetadata(2) : retriever.extractMetadata(13);
			return new TrackInfoBuilder().title(retriever.extractMetadata(7)).artist(artist).album(retriever.extractMetadata(1)).year(retriever.extractMetadata(8)).duration(retriever.extractMetadata(9)).genre(retriever.extractMetadata(6)).build();
		}
		catch (RuntimeException e) {
			e.printStackTrace();
		}
		finally {
			try {
				retriever.release();
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
		return TrackInfo.empty();
	}

	@Override
	protected final void onCancelled() {
		callback = null;
	}

	@Override
	protected final void onPostExecute(TrackInfo info) {
		if (!isCancelled() && callback != null) {
			callback.onTrackInfo(info);
		}
	}
}
