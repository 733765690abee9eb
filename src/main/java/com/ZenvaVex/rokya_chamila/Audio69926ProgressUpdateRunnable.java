/*
 * Sets the seek bar and current-time label from the player's position and, while playing, reposts
 * host.seekBarUpdater one second later, so updates repeat until playback stops.
 */
package com.ZenvaVex.rokya_chamila;

final class Audio69926ProgressUpdateRunnable implements Runnable {

	Audio69926ProgressUpdateRunnable(Audio69926 activity) {
		host = activity;
	}

	@Override
	public void run() {
		if (host.audioService != null) {
			if (host.seekBar != null) {
				int pos = host.audioService.getPosition();

				if (pos != -1) {
					host.seekBar.setProgress(pos);
					host.setCurrentTime(TimeFormatter.format(pos));
				} else {
					// -1 is still passed to the seek bar, but the label shows 0:00 instead of a
					// formatted -1.
					host.seekBar.setProgress(pos);
					host.setCurrentTime("0:00");
				}

				if (host.audioService.isPlaying()) {
					// Update every second
					host.seekBar.postDelayed(
							host.seekBarUpdater, 1000L);// 1s
				}
			}
		}
	}

	final Audio69926 host;
}
