package com.ZenvaVex.rokya_chamila;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds Audio69928 to the playback service and reconciles its playlist with the service's.
 */
final class PlaybackServiceConnection implements ServiceConnection {
  final Audio69928 activity;

  PlaybackServiceConnection(final Audio69928 a_instance) {
    activity = a_instance;
  }
  @Override
  public final void onServiceConnected(final ComponentName a_name, final IBinder a_binder) {
    // Throws ClassCastException unless the binder is a ServiceBinder wrapping an AudioService.
    activity.audioService = (AudioService)((ServiceBinder)a_binder).getService();
    activity.serviceBound = true;
    activity.updateSeekBar();
    if (activity.audioService.getPlayerState() == PlayerState.Paused)
      activity.startTimeBlink();
    // A non-empty service copy of this playlist wins over the screen's. An empty service is given
    // the screen's playlist.
    if (activity.playlist != null && activity.audioService != null) {
      final Playlist l_playlistPlaying = activity.audioService.getPlaylist();
      if (l_playlistPlaying != null && l_playlistPlaying.size() != 0) {
        if (activity.playlist.matches(l_playlistPlaying)) {
          activity.playlist = l_playlistPlaying;
          activity.audioService.applyPlaylist();
          activity.audioService.setPlayMode(activity.getShuffleMode());
          activity.updateModeIndicators();
          final PlaylistAdapter l_adapter = (PlaylistAdapter)activity.getListAdapter();
          if (l_adapter != null)
            l_adapter.setPlaylist(l_playlistPlaying);
        }
      } else {
        activity.audioService.setPlaylist(activity.playlist);
        activity.audioService.applyPlaylist();
        activity.audioService.setPlayMode(activity.getShuffleMode());
      }
      activity.updateModeIndicators();
      if (activity.restorePending) {
        activity.bindListAdapter(activity.getListView());
      }
    }
  }

  @Override
  public final void onServiceDisconnected(final ComponentName a_name) {
    // Only the flag changes; audioService keeps its last reference.
    activity.serviceBound = false;
  }
}
