package com.CyleRia.Elissa;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes files off the main thread, then hands the outcome to its DeleteCallback on the main
 * thread.
 */
final class DeleteTask extends AsyncTask<String, Void, Boolean> {
	private final DeleteCallback callback;

	DeleteTask(DeleteCallback callback) {
		this.callback = callback;
	}

	@Override
	protected Boolean doInBackground(String... paths) {
		boolean deleted = true;
		for (String path : paths) {
			File file = new File(path);
			if (file.exists() && !file.delete()) {
				deleted = false;
			}
		}
		return deleted;
	}

	@Override
	protected void onPostExecute(Boolean deleted) {
		callback.onDeleteFinished(deleted.booleanValue());
	}
}
