/*
 * Background pass over the activity's playlist that brings each track's cache entry in line with
 * the player and with the activity's isCached check. Exists marks are dropped when caching is off
 * or that check fails. In Wi-Fi only mode, queued remote items of a non-local type go to
 * download(uri, false, false). Stale PLAYING or STREAMING states become STOPPED, and the current
 * track takes the player's state. The task returns whether anything was written, and onPostExecute
 * redraws the list only for true.
 */
package com.ZenvaVex.rokya_chamila;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Audio69928CacheSyncTask extends AsyncTask <Void, Void, Boolean> {

  /**
   * No constructor sets this; callers assign it before execute().
   */
  Audio69928 activity;

  @Override
  protected final Boolean doInBackground(final Void... params) {
    boolean syncNeeded = false;
    // No playlist or no cache service means no writes and a false result.
    if (activity.playlist != null && activity.audioCacheService != null) {
      final boolean cacheEnabled = CachePreferences.isCacheEnabled();
      final boolean wifiOnly = CachePreferences.isWifiOnly();
      if (activity.audioService != null) {
        // Computed once per run. When another playlist is playing, no track here counts as
        // current.
        final boolean isPlayingCurrentPlaylist = activity.playlist.matches(activity.audioService.getPlaylist());
        final AudioItem currentItem = isPlayingCurrentPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
        final int size = activity.playlist.size();
        // Cancelling stops the loop; writes already made stay, and onPostExecute is skipped.
        for (int i = 0; i < size && !isCancelled(); i++) {
          final AudioItem item = activity.playlist.getItem(i);
          if (item != null) {
            final String source = item.getUri();
            final boolean isCurrentItem = AudioItem.isSame(item, currentItem);
            // Only entries the service reports through isCached get the exists and state checks;
            // the player mirror below runs for every non-null item.
            if (activity.audioCacheService.isCached(source)) {
              final CacheItem cacheItem = activity.audioCacheService.getItem(source);
              // Items marked as existing lose the mark unless caching is on and the cache file is
              // still on disk.
              if (cacheItem.isCached()) {
                // With caching off, the mark is always dropped, whatever the activity's check
                // would say.
                final boolean stillExists = cacheEnabled ? activity.isCached(source) : false;
                if (!stillExists) {
                  activity.audioCacheService.setExists(source, false);
                  syncNeeded = true;
                }
              }
              final CacheState cacheState = cacheItem.getState();
              if (wifiOnly && cacheState == CacheState.QUEUED) {
                if (item.isRemote()) {
                  if (!item.getType().isLocal())
                    activity.audioCacheService.download(item.getUri(), false, false);
                }
              } else if (cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) {
                // Example: a STREAMING entry whose track is not the player's current one is set to
                // STOPPED.
                if (!isPlayingCurrentPlaylist || !isCurrentItem) {
                  activity.audioCacheService.setState(source, CacheState.STOPPED);
                  syncNeeded = true;
                }
              }
            }
            if (isPlayingCurrentPlaylist && isCurrentItem) {
              // This if has no braces; the trailing else if pairs with isPlaying, because the
              // inner if already has its own else.
              if (activity.audioService.isPlaying())
                if (activity.audioService.isStreaming()) {
                  activity.audioCacheService.setState(source, CacheState.STREAMING);
                  syncNeeded = true;
                } else {
                  activity.audioCacheService.setState(source, CacheState.PLAYING);
                  syncNeeded = true;
                }
              else if (activity.audioService.isPaused()) {
                activity.audioCacheService.setState(source, CacheState.PAUSED);
                syncNeeded = true;
              }
            }
          }
        }
      } else {
        // Without an audio service only the exists marks change.
        final int size = activity.playlist.size();
        for (int i = 0; i < size && !isCancelled(); i++) {
          final AudioItem item = activity.playlist.getItem(i);
          if (item != null) {
            final String source = item.getUri();
            if (activity.audioCacheService.isCached(source)) {
              final CacheItem cacheItem = activity.audioCacheService.getItem(source);
              if (cacheItem.isCached()) {
                final boolean stillExists = cacheEnabled ? activity.isCached(source) : false;
                if (!stillExists) {
                  activity.audioCacheService.setExists(source, false);
                  syncNeeded = true;
                }
              }
            }
          }
        }
      }
    }
    // Boxed to match the Boolean result type.
    return new Boolean(syncNeeded);
  }
  @Override
  protected final void onCancelled() {}

  @Override
  protected final void onPostExecute(final Boolean result) {
    if (!isCancelled())
      if (result.booleanValue()) {
        // notifyDataSetChanged is a BaseAdapter method, hence the cast; with no adapter set,
        // nothing is redrawn.
        final BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
        if (adapter != null)
          adapter.notifyDataSetChanged();
      }
  }
}
