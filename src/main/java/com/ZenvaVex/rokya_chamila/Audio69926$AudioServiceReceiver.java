/*
 * Mirrors AudioService broadcasts onto the Audio69926 screen: player state changes switch the play
 * and pause buttons, seek bar, time blink and title, position broadcasts move the seek bar, and
 * now-playing text and error broadcasts set the title. Every action is ignored unless the service
 * is playing the activity's own playlist. The activity registers it in onStart and unregisters it
 * in onStop.
 */
package com.ZenvaVex.rokya_chamila;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

// Updates the UI when the track changes or the player state changes.
public class Audio69926$AudioServiceReceiver extends BroadcastReceiver {
	/**
	 * Set once by the constructor; every handler reads and writes this activity's package-visible
	 * fields directly.
	 */
	final Audio69926 activity;

	public Audio69926$AudioServiceReceiver(Audio69926 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// The check runs on each broadcast, so events from a service playing some other playlist
		// leave this screen untouched.
		if (activity.isPlayingPlaylist()) {

			if ("com.sampledev.rokya_chamila.broadcast.STATE_CHANGED".equals(action)) {
				String extra = intent.getStringExtra("com.sampledev.rokya_chamila.extra.STATE");
				intent.getIntExtra("com.sampledev.rokya_chamila.extra.PLAYER_TYPE", 0);
				// valueOf needs the exact enum name; a null or unknown STATE extra throws here
				// instead of falling to the default case.
				PlayerState state = PlayerState.valueOf(extra);
				switch (state) {
					case Preparing:
						if (activity.audioService != null) {
							activity.setTrackTitle(activity.audioService.getNowPlayingText());
						}
						activity.updatePlayPauseButtons(true);
						activity.stopTimeBlink();
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						activity.setCurrentTime("0:00");
						break;
					case Playing:
						activity.refreshSeekBar();
						activity.updatePlayPauseButtons(true);
						activity.stopTimeBlink();
						break;
					case Paused:
						activity.updatePlayPauseButtons(false);
						activity.startTimeBlink();
						break;
					case Stopped:
						activity.resetSeekBar();
						activity.updatePlayPauseButtons(false);
						activity.stopTimeBlink();
						// The title is cleared only when it is not already the no_track text, so
						// that placeholder stays on screen after a stop.
						if ((activity.statusText != null) && !activity.statusText.equals(activity.getString(R.string.no_track))) {
							activity.setTrackTitle("");
						}
						break;
					default:
						break;
				}
				// The cast assumes the list adapter is a BaseAdapter. Redrawing the rows lets each
				// one pick up the new player state.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.sampledev.rokya_chamila.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					// The extra is read as the new seek bar progress and the shown time; 0 is used
					// when it is absent.
					int position = intent.getIntExtra("com.sampledev.rokya_chamila.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					activity.setCurrentTime(TimeFormatter.format(position));
				}
			} else if ("com.sampledev.rokya_chamila.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String title = intent.getStringExtra("com.sampledev.rokya_chamila.extra.NOW_PLAYING_TEXT");
				// An empty or missing text shows the no_track string. A non-empty text is still
				// blanked when the service is stopped and the title is not already no_track, which
				// matches the Stopped case above.
				if ((title == null) || (title.length() == 0)) {
					title = activity.getString(R.string.no_track);
				} else if ((activity.audioService != null) && (activity.audioService.getPlayerState() == PlayerState.Stopped) && (activity.statusText != null) && (!activity.statusText.equals(activity.getString(R.string.no_track)))) {
					title = "";
				}
				activity.setTrackTitle(title);
			} else if (!"com.sampledev.rokya_chamila.broadcast.TRACK_CHANGED".equals(action)
					&& "com.sampledev.rokya_chamila.broadcast.ERROR".equals(action)) {
				// An error occurred in the media player.
				String msg = intent.getStringExtra("com.sampledev.rokya_chamila.extra.ERROR_MESSAGE");
				// TRACK_CHANGED broadcasts fall through with no action; only ERROR reaches here,
				// and a missing message leaves the title as it was.
				if (msg != null) {
					activity.setTrackTitle(msg);
				}
			}
		}
	}
}
