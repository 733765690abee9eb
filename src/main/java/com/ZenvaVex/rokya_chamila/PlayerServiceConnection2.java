package com.ZenvaVex.rokya_chamila;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection2 implements ServiceConnection
{
    final Audio69925 activity;

    PlayerServiceConnection2(Audio69925 audiosService)
    {
        activity = audiosService;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder)
    {
        // The binder must be a ServiceBinder. Any other binder throws a ClassCastException here.
        activity.playerService = (AudioService) ((ServiceBinder) binder).getService();
        activity.playerBound = true;
        activity.updateControls();
        Audio69925.access$3900();
        // access$6400 runs once here only when the service is already paused at bind time.
        if (activity.playerService.getState() == PlayerState.Paused)
        {
            Audio69925.access$6400(activity);
        }

        if ((activity.playlist != null) && (activity.playerService != null))
        {
            Playlist playlistObj = activity.playerService.getPlaylist();
            // An empty or missing player playlist is replaced by this activity's playlist. A
            // matching one replaces the local copy, so both share one object. Otherwise both are
            // left unchanged.
            if ((playlistObj == null) || (playlistObj.size() == 0))
            {
                activity.playerService.setPlaylist(activity.playlist);
                activity.playerService.syncState();
                activity.playerService.applyOptions(Audio69925.access$4600());
            } else if (activity.playlist.matches(playlistObj))
            {
                activity.playlist = playlistObj;
                activity.playerService.syncState();
                activity.playerService.applyOptions(Audio69925.access$4600());

                Audio69925.access$4600();

                PlaylistAdapter listAdapter = (PlaylistAdapter) activity.getListAdapter();
                if (listAdapter != null)
                {
                    listAdapter.setPlaylist(playlistObj);
                }
            }

            Audio69925.access$4600();

            if (activity.blinkPending)
            {
                Audio69925.access$7200(activity);

                Audio69925.access$7300(activity);
            }
        }

        Audio69925.access$6700(activity);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        // Only the bound flag is cleared. playerService still holds its old reference after a
        // disconnect.
        activity.playerBound = false;
    }
}
