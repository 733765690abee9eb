package com.ZenvaVex.rokya_chamila;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Syncs each item's cache flags and state with the playback service. A true result means the list
 * must be redrawn.
 */
final class Audio69928CacheSyncTask extends AsyncTask <Void, Void, Boolean> {

  /**
   * Must be set before execute(); doInBackground reads it without a null check.
   */
  Audio69928 activity;

  @Override
  protected final Boolean doInBackground(final Void... a_params) {
    boolean l_syncNeeded = false;
    if (activity.playlist != null && activity.audioCacheService != null) {
      final boolean l_isAutoCache = CachePreferences.isCacheEnabled();
      final boolean l_isWifiOnly = CachePreferences.isWifiOnly();
      if (activity.audioService != null) {
        // If the service's playlist isn't contained, AudioItem.empty() serves as the current item.
        final boolean l_isPlayingCurrentPlaylist = activity.playlist.matches(activity.audioService.getPlaylist());
        final AudioItem l_currentItem = l_isPlayingCurrentPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
        final int l_size = activity.playlist.size();
        // Checked per item; changes already made stay when cancelled.
        for (int i = 0; i < l_size && !isCancelled(); i++) {
          final AudioItem l_item = activity.playlist.getItem(i);
          if (l_item != null) {
            final String l_source = l_item.getUri();
            final boolean l_isCurrentItem = AudioItem.isSame(l_item, l_currentItem);
            if (activity.audioCacheService.isCached(l_source)) {
              final CacheItem l_cacheItem = activity.audioCacheService.getItem(l_source);
              // Kept items lose their kept flag unless auto-cache is on and the track is still in
              // use.
              if (l_cacheItem.isCached()) {
                final boolean l_isTrackInUse = l_isAutoCache ? activity.isCached(l_source) : false;
                if (!l_isTrackInUse) {
                  activity.audioCacheService.setExists(l_source, false);
                  l_syncNeeded = true;
                }
              }
              final CacheState l_cacheState = l_cacheItem.getState();
              // Under Wi-Fi-only, a queued cacheable item with incomplete cache info is dequeued.
              if (l_isWifiOnly && l_cacheState == CacheState.QUEUED) {
                if (l_item.isRemote()) {
                  if (!l_item.getType().isLocal())
                    activity.audioCacheService.download(l_item.getUri(), false, false);
                }
              } else if (l_cacheState == CacheState.PLAYING || l_cacheState == CacheState.STREAMING) {
                // A PLAYING or STREAMING mark on any item other than the current one is reset to
                // STOPPED.
                if (!l_isPlayingCurrentPlaylist || !l_isCurrentItem) {
                  activity.audioCacheService.setState(l_source, CacheState.STOPPED);
                  l_syncNeeded = true;
                }
              }
            }
            // The current item takes STREAMING, PLAYING or PAUSED. Other service states leave it
            // unchanged.
            if (l_isPlayingCurrentPlaylist && l_isCurrentItem) {
              if (activity.audioService.isPlaying())
                if (activity.audioService.isStreaming()) {
                  activity.audioCacheService.setState(l_source, CacheState.STREAMING);
                  l_syncNeeded = true;
                } else {
                  activity.audioCacheService.setState(l_source, CacheState.PLAYING);
                  l_syncNeeded = true;
                }
              else if (activity.audioService.isPaused()) {
                activity.audioCacheService.setState(l_source, CacheState.PAUSED);
                l_syncNeeded = true;
              }
            }
          }
        }
      } else {
        // Without an audio service only kept flags change.
        final int l_size = activity.playlist.size();
        for (int i = 0; i < l_size && !isCancelled(); i++) {
          final AudioItem l_item = activity.playlist.getItem(i);
          if (l_item != null) {
            final String l_source = l_item.getUri();
            if (activity.audioCacheService.isCached(l_source)) {
              final CacheItem l_cacheItem = activity.audioCacheService.getItem(l_source);
              if (l_cacheItem.isCached()) {
                final boolean l_isTrackInUse = l_isAutoCache ? activity.isCached(l_source) : false;
                if (!l_isTrackInUse) {
                  activity.audioCacheService.setExists(l_source, false);
                  l_syncNeeded = true;
                }
              }
            }
          }
        }
      }
    }
    return new Boolean(l_syncNeeded);
  }
  @Override
  protected final void onCancelled() {}

  @Override
  protected final void onPostExecute(final Boolean a_result) {
    if (!isCancelled())
      if (a_result.booleanValue()) {
        final BaseAdapter l_adapter = (BaseAdapter)activity.getListAdapter();
        if (l_adapter != null)
          l_adapter.notifyDataSetChanged();
      }
  }
}
