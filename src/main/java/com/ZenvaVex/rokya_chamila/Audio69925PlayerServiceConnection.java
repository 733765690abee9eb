/*
 * Binds Audio69925 to the audio player service and reconciles the screen's playlist with the
 * service's. On connect it stores the service, sets serviceBound, updates the seek bar, starts the
 * time blink if playback is paused, then either gives the service this playlist when it has none
 * or adopts the service's copy when the two match. A disconnect clears only serviceBound.
 */
package com.ZenvaVex.rokya_chamila;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio69925PlayerServiceConnection implements ServiceConnection
{
    final Audio69925 activity;

    Audio69925PlayerServiceConnection(Audio69925 activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder)
    {
        activity.audioService = (AudioService) ((ServiceBinder) binder).getService();
        activity.serviceBound = true;
        activity.updateSeekBar();
        // The blink starts here only when the service is already paused at bind time.
        if (activity.audioService.getPlayerState() == PlayerState.Paused)
        {
            activity.timeBlinker.start();
        }

        if ((activity.playlist != null) && (activity.audioService != null))
        {
            Playlist servicePlaylist = activity.audioService.getPlaylist();
            // An empty or missing service playlist is replaced by the screen's own, which is
            // applied with the screen's shuffle mode.
            if ((servicePlaylist == null) || (servicePlaylist.size() == 0))
            {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.applyPlaylist();
                activity.audioService.setPlayMode(activity.getShuffleMode());
            } else if (activity.playlist.matches(servicePlaylist))
            {
                activity.playlist = servicePlaylist;
                activity.audioService.applyPlaylist();
                activity.audioService.setPlayMode(activity.getShuffleMode());

                activity.updateModeIndicators();

                PlaylistAdapter listAdapter = (PlaylistAdapter) activity.getListAdapter();
                if (listAdapter != null)
                {
                    listAdapter.setPlaylist(servicePlaylist);
                }
            }

            activity.updateModeIndicators();

            // When pendingSelectionSync is set, the list is rebuilt through populateList now that
            // the service is present.
            if (activity.pendingSelectionSync)
            {
                activity.populateList(activity.getListView());
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        // Only the bound flag is cleared. audioService still holds its old reference after a
        // disconnect.
        activity.serviceBound = false;
    }
}
