package com.ZenvaVex.rokya_chamila;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection implements ServiceConnection
{
    final Audio69922 audio;

    PlayerServiceConnection(Audio69922 activity)
    {
        audio = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service)
    {
        // The binder must be this app's ServiceBinder, which needs a same-process service; any
        // other binder fails this cast.
        audio.audioService = (AudioService)((ServiceBinder)service).getService();
        audio.serviceBound = true;
        audio.refreshControls();
        Audio69922 owner = audio;
        Audio69922.access$3900();
        if (audio.audioService.getState() == PlayerState.Paused)
        {
            Audio69922.access$6400(audio);
        }
        // Syncs the playlist: an empty or missing service playlist gets the activity's; a matching
        // one is adopted, so both share one instance; otherwise neither changes.
        if (audio.playlist != null && audio.audioService != null)
        {
            Playlist playlist = audio.audioService.getPlaylist();
            if (playlist == null || playlist.size() == 0)
            {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.preparePlaylist();
                AudioService boundService = audio.audioService;
                Audio69922 configOwner = audio;
                boundService.configure(Audio69922.access$4600());
            } else
            if (audio.playlist.matches(playlist))
            {
                audio.playlist = playlist;
                audio.audioService.preparePlaylist();
                AudioService boundService = audio.audioService;
                Audio69922 configOwner = audio;
                boundService.configure(Audio69922.access$4600());
                Audio69922 refreshOwner = audio;
                Audio69922.access$4600();
                PlaylistAdapter playlistAdapter = (PlaylistAdapter)audio.getListAdapter();
                if (playlistAdapter != null)
                {
                    playlistAdapter.setPlaylist(playlist);
                }
            }
            Audio69922 refreshOwner = audio;
            Audio69922.access$4600();
            if (audio.pendingRefresh)
            {
                Audio69922.access$7200(audio);
                Audio69922.access$7300(audio);
            }
        }
        Audio69922.access$6700(audio);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        // Only the bound flag is cleared; the audioService reference is left as it is.
        audio.serviceBound = false;
    }
}
