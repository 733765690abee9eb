/*
 * Runs as an AsyncTask that walks the activity's playlist off the UI thread. For each track it
 * brings the cache entry in line with the disk check and with the player service's state. It
 * returns a Boolean saying whether any entry was written. onPostExecute then runs on the UI thread
 * and redraws the list only when that Boolean is true and the task was not cancelled. The
 * playlist, audioCacheService and audioService are read through the activity while the loop runs,
 * so the activity field must be set before execute().
 */
package com.ZenvaVex.rokya_chamila;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Refreshes the cache and playback states of the playlist's tracks
// and redraws the list when any state changed
final class Audio69927CacheRefreshTask extends AsyncTask
{
    /**
     * No constructor sets this; callers assign it before execute(), since doInBackground
     * dereferences it straight away.
     */
    Audio69927 activity;

    @Override
    protected final Object doInBackground(Object[] params)
    {
        // Set true by every setExists or setState call, even one that writes the state an entry
        // already has. While the current track keeps playing, each run writes PLAYING again and so
        // redraws the list.
        boolean updated = false;

        // With no playlist or no cache service bound, the task writes nothing and returns false,
        // so the list is left as drawn.
        if ((activity.playlist != null) && (activity.audioCacheService != null))
        {
            // Both preferences are read once per run; a change made while the loop is going takes
            // effect on the next run.
            boolean cacheEnabled = CachePreferences.isCacheEnabled();
            boolean wifiOnly = CachePreferences.isWifiOnly();

            boolean onThisPlaylist;
            if (activity.audioService != null)
            {
                // Only the player's own playlist has a current track
                onThisPlaylist = activity.playlist.matches(activity.audioService.getPlaylist());
                AudioItem playingTrack;
                if (onThisPlaylist)
                {
                    playingTrack = activity.audioService.getCurrentItem();
                } else
                {
                    playingTrack = AudioItem.empty();
                }

                // The size is read once. The loop also stops as soon as the task is cancelled,
                // leaving later tracks unchecked, and writes already made stay in the cache
                // service.
                int streamCount = activity.playlist.size();
                boolean isCurrentTrack;
                for (int index = 0; (index < streamCount) && (!isCancelled()); index++)
                {
                    AudioItem track = activity.playlist.getItem(index);
                    // Null playlist slots are skipped.
                    if (track != null)
                    {

                        String streamID = track.getUri();
                        // Every use below pairs this with onThisPlaylist, so a match against the
                        // empty placeholder from another playlist never counts as current.
                        isCurrentTrack = AudioItem.isSame(track, playingTrack);

                        // Tracks without a cache entry skip the flag and state checks but still
                        // reach the player-state mirror below, which can call setState for them.
                        if (activity.audioCacheService.hasItem(streamID))
                        {
                            CacheItem cacheItem = activity.audioCacheService.getItem(streamID);
                            if (cacheItem.isCached())
                            {
                                // The cached flag is cleared unless caching is enabled and
                                // isTrackCached returns true for this id.
                                boolean clearCachedFlag = true;

                                if (cacheEnabled)
                                {
                                    if (activity.isTrackCached(streamID))
                                    {
                                        clearCachedFlag = false;
                                    }
                                }

                                if (clearCachedFlag)
                                {
                                    activity.audioCacheService.setExists(streamID, false);
                                    updated = true;
                                }
                            }

                            CacheState cacheState = cacheItem.getState();

                            // Wi-Fi only mode - handle queued cache state
                            if ((wifiOnly) && (cacheState == CacheState.QUEUED))
                            {
                                // In Wi-Fi only mode a queued stream that is not local has both cache
                                // flags cleared. Local media and non-stream tracks are left as
                                // they are.
                                if (track.isLink())
                                {
                                    if (!track.getType().isLocal())
                                    {
                                        activity.audioCacheService.download(track.getUri(), false, false);
                                    }
                                }
                            } else
                            {
                                // Reset PLAYING/STREAMING cache state if this track isn't the player's current one
                                if ((cacheState == CacheState.PLAYING) || (cacheState == CacheState.STREAMING))
                                {
                                    // Example: an entry says STREAMING but the player is on
                                    // another playlist, so onThisPlaylist is false and the entry
                                    // becomes STOPPED. On this playlist, only tracks other than
                                    // the current one are reset.
                                    if ((!onThisPlaylist) || (!isCurrentTrack))
                                    {
                                        activity.audioCacheService.setState(streamID, CacheState.STOPPED);
                                        updated = true;
                                    }
                                }
                            }
                        }

                        // Mirror the player's state on the selected track
                        if ((onThisPlaylist) && (isCurrentTrack))
                        {
                            // When the current track is neither playing nor paused, nothing is
                            // written. Because the reset above skips the current track, an entry
                            // left at PLAYING or STREAMING keeps that state.
                            if (activity.audioService.isPlaying())
                            {
                                // A playing track is marked STREAMING or PLAYING, as the service's
                                // isStreaming reports.
                                if (activity.audioService.isStreaming())
                                {
                                    activity.audioCacheService.setState(streamID, CacheState.STREAMING);
                                    updated = true;
                                } else
                                {
                                    activity.audioCacheService.setState(streamID, CacheState.PLAYING);
                                    updated = true;
                                }
                            } else if (activity.audioService.isPaused())
                            {
                                activity.audioCacheService.setState(streamID, CacheState.PAUSED);
                                updated = true;
                            }
                        }
                    }
                }
            } else
            {
                // Without a player only the cached flags are refreshed
                int streamCount = activity.playlist.size();
                for (int index = 0; (index < streamCount) && (!isCancelled()); index++)
                {
                    AudioItem track = activity.playlist.getItem(index);
                    if (track != null)
                    {
                        String streamID = track.getUri();
                        if (activity.audioCacheService.hasItem(streamID))
                        {
                            CacheItem cacheItem = activity.audioCacheService.getItem(streamID);
                            if (cacheItem.isCached())
                            {
                                boolean clearCachedFlag = true;

                                if (cacheEnabled)
                                {
                                    if (activity.isTrackCached(streamID))
                                    {
                                        clearCachedFlag = false;
                                    }
                                }

                                if (clearCachedFlag)
                                {
                                    activity.audioCacheService.setExists(streamID, false);
                                    updated = true;
                                }
                            }
                        }
                    }
                }
            }
        }

        // The raw AsyncTask type makes the result an Object, so the flag is boxed here and cast
        // back in onPostExecute.
        return new Boolean(updated);
    }

    /**
     * After a cancel, AsyncTask calls onCancelled instead of onPostExecute, so a cancelled run
     * never redraws the list even if it changed entries.
     */
    @Override
    protected final void onCancelled()
    {
    }

    @Override
    protected final void onPostExecute(Object result)
    {
        Boolean updated = (Boolean) result;
        if (!isCancelled())
        {
            if (updated.booleanValue())
            {
                // notifyDataSetChanged is a BaseAdapter method, hence the cast; with no adapter
                // set, nothing is redrawn.
                BaseAdapter listAdapter = (BaseAdapter) activity.getListAdapter();
                if (listAdapter != null)
                    listAdapter.notifyDataSetChanged();
            }
        }
    }
}
