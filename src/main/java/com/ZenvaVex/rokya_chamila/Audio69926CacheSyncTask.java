/*
 * Walks the Audio69926 playlist off the UI thread and syncs each track's audio cache entry with
 * the files on disk and the player. It clears cached flags that no longer hold, requeues
 * Wi-Fi-only downloads, stops stale playing or streaming entries, and marks the current track
 * STREAMING, PLAYING or PAUSED. doInBackground returns whether anything changed, and onPostExecute
 * then redraws the list on the UI thread. All state is reached through host, which must be set
 * before execute.
 */
package com.ZenvaVex.rokya_chamila;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background Cache Sync Task
 */
final class Audio69926CacheSyncTask extends AsyncTask<Void, Void, Boolean> {

	@Override
	protected Boolean doInBackground(Void... params) {
		// A missing playlist or unbound cache service means there is nothing to sync, so the
		// result is no change.
		if (host.playlist == null || host.audioCacheService == null) {
			return false;
		}

		boolean changed = false;
		// Preferences are read once per pass, so a change made while the task runs applies only to
		// the next pass.
		boolean cacheEnabled = CachePreferences.isCacheEnabled();
		boolean wifiOnly = CachePreferences.isWifiOnly();

		if (host.audioService != null) {
			// isLoaded is true only when the player holds this same playlist; otherwise currItem
			// is AudioItem.empty(), and each track's playing flag is decided against it.
			boolean isLoaded = host.playlist.matches(
					host.audioService.getPlaylist());

			AudioItem currItem = isLoaded ? host.audioService.getCurrentItem() : AudioItem.empty();
			int total = host.playlist.size();

			// The cancel check runs before each track, so a cancelled task stops between tracks.
			for (int i = 0; i < total && !isCancelled(); i++) {
				AudioItem item = host.playlist.getItem(i);

				if (item == null) {
					continue;
				}

				String id = item.getUri();
				boolean playing = AudioItem.isSame(item, currItem);

				if (host.audioCacheService.hasItem(id)) {
					CacheItem cacheItem = host.audioCacheService.getItem(id);

					// The cached flag is cleared unless caching is enabled and the file is still on
					// disk.
					if (cacheItem.isCached()
							&& !(cacheEnabled && host.isCached(id))) {
						host.audioCacheService.setExists(id, false);
						changed = true;
					}

					// Check for queued items
					CacheState state = cacheItem.getState();

					// A QUEUED entry is handed to download only in Wi-Fi-only mode and only for a
					// remote track whose type is not local.
					if (wifiOnly && state == CacheState.QUEUED) {
						if (item.isRemote() && !item.getType().isLocal()) {
							host.audioCacheService.download(
									item.getUri(), false, false);
						}
					} else if (state == CacheState.PLAYING ||
							state == CacheState.STREAMING) {
						// Playing or streaming states are reset to STOPPED for every track other
						// than the current one of the loaded playlist.
						if (!isLoaded || !playing) {// Item not playing
							host.audioCacheService.setState(id, CacheState.STOPPED);
							changed = true;
						}
					}
				}

				// The current track's state is rewritten on every pass, even when it already held
				// that value, so changed stays true and the list redraws while the track plays or
				// is paused.
				if (isLoaded && playing) {
					if (host.audioService.isPlaying()) {
						if (host.audioService.isStreaming()) {
							// Streaming
							host.audioCacheService.setState(id, CacheState.STREAMING);
							changed = true;
						} else {
							// Playing
							host.audioCacheService.setState(id, CacheState.PLAYING);
							changed = true;
						}
					} else if (host.audioService.isPaused()) {
						// Paused
						host.audioCacheService.setState(id, CacheState.PAUSED);
						changed = true;
					}
				}
			}
		} else {
			// Without a player service, only cached flags are checked; playback states are left
			// untouched.
			int total = host.playlist.size();

			for (int i = 0; i < total && !isCancelled(); i++) {
				AudioItem item = host.playlist.getItem(i);

				if (item == null) {
					continue;
				}

				String id = item.getUri();

				if (host.audioCacheService.hasItem(id)
						&& host.audioCacheService.getItem(id).isCached()
						&& !(cacheEnabled && host.isCached(id))) {
					host.audioCacheService.setExists(id, false);
					changed = true;
				}
			}
		}

		return changed;
	}

	@Override
	protected void onCancelled() {
	}

	@Override
	protected void onPostExecute(Boolean changed) {
		// Nothing is redrawn after a cancel or a pass with no change; otherwise
		// notifyDataSetChanged refreshes the rows.
		if (!isCancelled() && changed) {
			// Refresh list view
			BaseAdapter adapter = (BaseAdapter)host.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * The screen whose playlist, services and list adapter the task reads and updates.
	 */
	Audio69926 host;
}
