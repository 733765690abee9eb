/*
 * Runs when the player service binds: it stores the service, refreshes the seek bar, starts the
 * time blink if playback is paused and then reconciles playlists. A missing or empty service
 * playlist takes this screen's playlist and play mode. A matching one replaces the activity's and
 * adapter's own instance. Any other playlist is left untouched, and only the indicators refresh.
 */
package com.ZenvaVex.rokya_chamila;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio69927PlayerServiceConnection implements ServiceConnection
{
    final Audio69927 audio;

    Audio69927PlayerServiceConnection(Audio69927 activity)
    {
        audio = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service)
    {
        audio.audioService = (AudioService)((ServiceBinder)service).getService();
        audio.serviceBound = true;
        audio.refreshSeekBar();
        if (audio.audioService.getPlayerState() == PlayerState.Paused)
        {
            audio.startTimeBlink();
        }
        if (audio.playlist != null && audio.audioService != null)
        {
            Playlist playlist = audio.audioService.getPlaylist();
            if (playlist == null || playlist.size() == 0)
            {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.applyPlaylist();
                audio.audioService.setPlayMode(audio.getPlaylistMode());
            } else
            if (audio.playlist.matches(playlist))
            {
                // From here on, the activity and its adapter hold the service's playlist instance
                // instead of their own.
                audio.playlist = playlist;
                audio.audioService.applyPlaylist();
                audio.audioService.setPlayMode(audio.getPlaylistMode());
                audio.updateModeIndicators();
                PlaylistAdapter playlistAdapter = (PlaylistAdapter)audio.getListAdapter();
                if (playlistAdapter != null)
                {
                    playlistAdapter.setPlaylist(playlist);
                }
            }
            audio.updateModeIndicators();
            // needsInitialSync asks for a list refresh once the service is bound.
            if (audio.needsInitialSync)
            {
                audio.refreshList(audio.getListView());
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        // Only the flag is cleared; audioService keeps its old reference, so null checks on it
        // elsewhere still pass.
        audio.serviceBound = false;
    }
}
