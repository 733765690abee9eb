/*
 * Reacts to the results of Audio69926_PlaylistManager work. A loaded or expanded playlist is read
 * from the manager's static current playlist and given the activity's saved shuffle and repeat
 * modes. It is then merged with the service's playback state, shown, and handed to the service
 * when the service was already on the activity's playlist. A failed load falls back to expansion,
 * and an expansion error hides the progress indicator.
 */
package com.ZenvaVex.rokya_chamila;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio69926$PlaylistManagerReceiver extends BroadcastReceiver {
	/**
	 * The activity whose playlist, service and views are updated; set once by the constructor.
	 */
	final Audio69926 activity;

	public Audio69926$PlaylistManagerReceiver(Audio69926 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.sampledev.rokya_chamila.Audio69926.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			boolean playFirstTrack = true;
			// Computed before activity.playlist is replaced, so it compares the service with the
			// old playlist. It is true only when the service is bound and holds no playlist or the
			// same playlist, and false when the service is unbound or busy with another one.
			if ((activity.audioService == null) || ((activity.audioService.getPlaylist() != null) && !activity.audioService.getPlaylist().matches(activity.playlist))) {
				playFirstTrack = false;
			}
			// Both modes come from the saved preferences first and are read now, before the swap.
			// The new playlist object then carries the same modes the user last chose.
			RepeatMode oldMode = activity.getRepeatMode();
			PlayMode shuffleMode = activity.getPlaylistMode();
			Playlist newPlaylist = Audio69926_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(oldMode);
				activity.playlist.setPlayMode(shuffleMode);
				// Keep the track states from the most recent playlist
				Audio69926.mergePlaylist(activity, activity.playlist);
				// Runs after the merge, so the list shows the current index and player state that
				// mergePlaylist copied from the service.
				activity.refreshList(activity.getListView());
				activity.updateModeIndicators();
				// Only the loaded path saves the playlist here; the expand request already carries
				// SAVE_AFTER_EXPANDING.
				activity.savePlaylist();
				// When playFirstTrack is true, mergePlaylist has already given the service this
				// object; calling setPlaylist and applyPlaylist again leaves the service on it.
				if (playFirstTrack) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.applyPlaylist();
				}
				activity.refreshSeekBar();
				// A paused service gets its blinking time back after the refresh above.
				if ((activity.audioService != null) && activity.isPlayingPlaylist() && (activity.audioService.getPlayerState() == PlayerState.Paused)) {
					activity.startTimeBlink();
				}
			}
		} else if ("com.sampledev.rokya_chamila.Audio69926.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// Nothing could be loaded, so expansion is requested; its result comes back here as
			// PLAYLIST_EXPANDED or ERROR.
			activity.expandPlaylist();
		} else if ("com.sampledev.rokya_chamila.Audio69926.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean playFirstTrack = true;
			if ((activity.audioService == null) || ((activity.audioService.getPlaylist() != null) && !activity.audioService.getPlaylist().matches(activity.playlist))) {
				playFirstTrack = false;
			}
			RepeatMode oldMode = activity.getRepeatMode();
			PlayMode shuffleMode = activity.getPlaylistMode();
			Playlist newPlaylist = Audio69926_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(oldMode);
				activity.playlist.setPlayMode(shuffleMode);
				// Keep the track states from the most recent playlist
				Audio69926.mergePlaylist(activity, activity.playlist);
				activity.refreshList(activity.getListView());
				activity.updateModeIndicators();
				if (playFirstTrack) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.applyPlaylist();
				}
			}
			// Runs even when the manager has no current playlist, so the spinner started by
			// expandPlaylist is always cleared.
			activity.hideProgressIndicator();
		} else if (!"com.sampledev.rokya_chamila.Audio69926.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
				&& "com.sampledev.rokya_chamila.Audio69926.PlaylistManager.broadcast.ERROR".equals(action)) {
			String result = intent.getStringExtra("com.sampledev.rokya_chamila.PlaylistManager.extra.STATUS");
			if (result != null) {
				// The STATUS extra must be an exact PlaylistStatus name; only ERROR_EXPANDING has
				// an effect.
				PlaylistStatus status = PlaylistStatus.valueOf(result);
				switch (status) {
					case ERROR_EXPANDING:
						activity.hideProgressIndicator();
						break;
					default:
						break;
				}
			}
		}
	}
}
