/*
 * Reacts to binding with the playback service. It stores the service, refreshes the seek bar and
 * the paused-time blink, then reconciles the screen's playlist with the service's and refreshes
 * the mode indicators. On disconnect only the bound flag is cleared, and the stored service
 * reference is kept.
 */
package com.ZenvaVex.rokya_chamila;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection implements ServiceConnection {
  final Audio69928 activity;

  PlaybackServiceConnection(final Audio69928 activity) {
    this.activity = activity;
  }
  @Override
  public final void onServiceConnected(final ComponentName name, final IBinder binder) {
    // The binder is cast to ServiceBinder, so any other binder type throws ClassCastException
    // here.
    activity.audioService = (AudioService)((ServiceBinder)binder).getService();
    activity.serviceBound = true;
    activity.updateSeekBar();
    if (activity.audioService.getPlayerState() == PlayerState.Paused)
      activity.startTimeBlink();
    // A non-empty service copy of this playlist wins over the screen's. An empty service is given
    // the screen's playlist.
    if (activity.playlist != null && activity.audioService != null) {
      final Playlist servicePlaylist = activity.audioService.getPlaylist();
      if (servicePlaylist != null && servicePlaylist.size() != 0) {
        // When the playlists do not match, neither side is changed, and only the mode indicators
        // below are refreshed.
        if (activity.playlist.matches(servicePlaylist)) {
          activity.playlist = servicePlaylist;
          activity.audioService.applyPlaylist();
          activity.audioService.setPlayMode(activity.getShuffleMode());
          activity.updateModeIndicators();
          final PlaylistAdapter adapter = (PlaylistAdapter)activity.getListAdapter();
          if (adapter != null)
            adapter.setPlaylist(servicePlaylist);
        }
      } else {
        activity.audioService.setPlaylist(activity.playlist);
        activity.audioService.applyPlaylist();
        activity.audioService.setPlayMode(activity.getShuffleMode());
      }
      activity.updateModeIndicators();
      // With restorePending set, the list adapter is bound only after the service's playlist is
      // settled.
      if (activity.restorePending) {
        activity.bindListAdapter(activity.getListView());
      }
    }
  }

  @Override
  public final void onServiceDisconnected(final ComponentName name) {
    activity.serviceBound = false;
  }
}
