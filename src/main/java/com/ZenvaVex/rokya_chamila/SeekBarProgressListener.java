/*
 * Applies user drags of the seek bar to the playing playlist and to the current-time label.
 */
package com.ZenvaVex.rokya_chamila;

import android.widget.SeekBar;

final class SeekBarProgressListener implements SeekBar.OnSeekBarChangeListener {

	SeekBarProgressListener(Audio69926 activity) {
		host = activity;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Progress set by code has fromUser false and is ignored; the time label updates even when
		// no playlist is playing.
		if (fromUser && host.audioService != null) {
			if (host.isPlayingPlaylist()) {
				host.audioService.seekTo(progress);
			}

			host.setCurrentTime(TimeFormatter.format(progress));
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	final Audio69926 host;
}
