package com.ZenvaVex.rokya_chamila;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the activity to the audio service and reconciles the two playlists.
 */
final class AudioServiceConnection implements ServiceConnection {

	AudioServiceConnection(Audio69926 activity) {
		host = activity;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// The binder must be a ServiceBinder wrapping an AudioService; otherwise the cast throws.
		host.audioService = (AudioService) ((ServiceBinder) service).getService();
		host.serviceConnected = true;

		// First update UI
		host.refreshSeekBar();

		if (host.audioService.getPlayerState() == PlayerState.Paused) {
			host.startTimeBlink();
		}

		// Sync up the playlists
		if (host.playlist != null && host.audioService != null) {
			Playlist servicePlaylist = host.audioService.getPlaylist();

			// An absent or empty service playlist takes the activity's. Otherwise the service's copy
			// of the same playlist replaces the activity's.
			if (servicePlaylist == null || servicePlaylist.size() == 0) {
				// The player has no playlist
				host.audioService.setPlaylist(host.playlist);
				host.audioService.applyPlaylist();
				host.audioService.setPlayMode(host.getPlaylistMode());
			} else if (host.playlist.matches(servicePlaylist)) {
				// The player holds a copy of the activity playlist
				host.playlist = servicePlaylist;
				host.audioService.applyPlaylist();
				host.audioService.setPlayMode(host.getPlaylistMode());

				// Update the UI
				host.updateModeIndicators();
				PlaylistAdapter adapter = (PlaylistAdapter)host.getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(servicePlaylist);
				}
			}

			host.updateModeIndicators();

			// Saved position and selection are restored only while an initial load is pending.
			if (host.needsInitialLoad) {
				host.refreshList(host.getListView());
			}
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// Only the flag is cleared; audioService keeps its last reference.
		host.serviceConnected = false;
	}

	final Audio69926 host;
}
