/*
 * Reads track metadata in the background from a slice of an asset file and hands a TrackInfo to a
 * callback on completion. A missing descriptor or a read failure yields TrackInfo.empty() rather
 * than null. Cancelling drops the callback, so no result is delivered.
 */
package com.CyleRia.Elissa;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

public final class MetadataLoadTask extends AsyncTask<AssetFileDescriptor, Void, TrackInfo> implements CancellableTask {
	private InfoCallback listener;

	public MetadataLoadTask(InfoCallback listener) {
		this.listener = listener;
	}

	@Override
	protected final TrackInfo doInBackground(AssetFileDescriptor ... descriptors) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		if (descriptors[0] != null) {
			try {
				AssetFileDescriptor descriptor = descriptors[0];
				// Only the descriptor's start offset and length are read, so one asset within a
				// larger file can be used.
				retriever.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
				String title = retriever.extractMetadata(7);
				// The artist uses one metadata key first and falls back to a second key when the
				// first returns null.
				String artist = retriever.extractMetadata(2) != null ? retriever.extractMetadata(2) : retriever.extractMetadata(13);
				return new TrackInfoBuilder().title(title).artist(artist).album(retriever.extractMetadata(1)).year(retriever.extractMetadata(8)).duration(retriever.extractMetadata(9)).genre(retriever.extractMetadata(6)).build();
			}
			catch (IllegalArgumentException e) {
				e.printStackTrace();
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
		}
		// This is reached for a null descriptor or after a caught exception; in both cases the
		// caller gets an empty TrackInfo.
		TrackInfo info = TrackInfo.empty();
		return info;
	}

	@Override
	protected final void onCancelled() {
		// Dropping the listener makes sure a cancelled load never reports back.
		listener = null;
	}

	@Override
	protected final void onPostExecute(TrackInfo info) {
		// The result is delivered only if the task was not cancelled and a listener is still set.
		if (!isCancelled() && listener != null) {
			listener.onTrackInfo(info);
		}
	}
}
