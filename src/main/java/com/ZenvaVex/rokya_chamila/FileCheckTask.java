package com.ZenvaVex.rokya_chamila;

import android.os.AsyncTask;

import java.io.File;

/**
 * Checks off the main thread that a cached file is there and removes it, then hands the result
 * to the callback on the main thread.
 */
final class FileCheckTask extends AsyncTask<String, Void, Boolean> {
	private final AlreadyCachedCallback callback;

	FileCheckTask(AlreadyCachedCallback callback) {
		this.callback = callback;
	}

	@Override
	protected Boolean doInBackground(String... paths) {
		File file = new File(paths[0]);
		return Boolean.valueOf(file.exists() && file.delete());
	}

	@Override
	protected void onPostExecute(Boolean deleted) {
		callback.onFileChecked(deleted.booleanValue());
	}
}
