/*
 * Reacts to the playlist manager's broadcasts for the activity. A loaded or expanded list replaces
 * the activity's playlist, takes the stored repeat and play modes, is synced with the audio
 * service and shown; a loaded list is also saved, and a failed load starts an expansion. An
 * expansion broadcast always ends by hiding the progress indicator, with or without a list. The
 * activity registers this receiver in onStart and removes it in onStop.
 */
package com.ZenvaVex.rokya_chamila;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio69927$PlaylistManagerReceiver extends BroadcastReceiver
{
    final Audio69927 activity;

    public Audio69927$PlaylistManagerReceiver(Audio69927 activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if ("com.sampledev.rokya_chamila.Audio69927.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
        {
            // Computed before the playlist field is replaced: the new list goes to the service
            // only when the service has no playlist or still plays the activity's old one, so a
            // service busy with another list is left alone.
            boolean adjustPlaylist = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist));
            
            // Copy the old playlist's repeat and playlist mode
            RepeatMode currentRepeatMode = activity.getRepeatMode();
            PlayMode currentPlaylistMode = activity.getPlaylistMode();

            // The result is read from the manager's static current playlist, not from the intent;
            // when it is null nothing changes.
            Playlist newPlaylist = Audio69927_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null)
            {
                activity.playlist = newPlaylist;
                // getRepeatMode and getPlaylistMode read the stored preferences first, so the new
                // list takes the user's saved modes.
                activity.playlist.setRepeatMode(currentRepeatMode);
                activity.playlist.setPlayMode(currentPlaylistMode);

                // adoptPlaylist copies the service's current index and player state onto the new
                // list when the service plays the same list.
                Audio69927.adoptPlaylist(activity, activity.playlist);
                
                // refreshList creates or rebinds the adapter, restores the saved scroll position
                // and may start the first track on an initial sync.
                activity.refreshList(activity.getListView());

                activity.updateModeIndicators();

                // Save the playlist
                activity.savePlaylistToFile();

                if (adjustPlaylist == true)
                {
                    // Hand the new playlist to the service
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.applyPlaylist();
                }
                
                // Refresh the seek bar
                activity.refreshSeekBar();

                // A paused track gets its blinking time back after the reload.
                if (activity.audioService != null && activity.isPlayingCurrentPlaylist() && activity.audioService.getPlayerState() == PlayerState.Paused)
                {
                    activity.startTimeBlink();
                }
            }
        }
        else if ("com.sampledev.rokya_chamila.Audio69927.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
        {
            // Expand the playlist and save the list
            activity.expandPlaylist();
        }
        else if ("com.sampledev.rokya_chamila.Audio69927.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
        {
            // Same steps as for a loaded list, except no save here: the expand request already
            // asked the manager to save after expanding.
            boolean adjustPlaylist = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist));
            
            // Copy the old playlist's repeat and playlist mode
            RepeatMode currentRepeatMode = activity.getRepeatMode();
            PlayMode currentPlaylistMode = activity.getPlaylistMode();

            Playlist newPlaylist = Audio69927_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null)
            {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(currentRepeatMode);
                activity.playlist.setPlayMode(currentPlaylistMode);

                Audio69927.adoptPlaylist(activity, activity.playlist);
                
                activity.refreshList(activity.getListView());
                activity.updateModeIndicators();
                if (adjustPlaylist == true)
                {
                    // Hand the new playlist to the service
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.applyPlaylist();
                }
            }
            // Runs whether or not a list arrived, so the indicator started by expandPlaylist
            // always stops.
            activity.hideProgressIndicator();
        }
        else if ("com.sampledev.rokya_chamila.Audio69927.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
        {
            // Playlist has been saved
        }
        else if ("com.sampledev.rokya_chamila.Audio69927.PlaylistManager.broadcast.ERROR".equals(action))
        {
            // Handle the error
            String statusName = intent.getStringExtra("com.sampledev.rokya_chamila.PlaylistManager.extra.STATUS");
            if (statusName != null)
            {
                // valueOf throws on a status name it does not know; only ERROR_EXPANDING changes
                // anything, by hiding the progress indicator.
                PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                switch (status)
                {
                    case ERROR_EXPANDING:
                        // Hide the UI showing that expansion is in progress
                        activity.hideProgressIndicator();
                        break;

                    default:
                        break;
                 }
            }
        }
    }
}
