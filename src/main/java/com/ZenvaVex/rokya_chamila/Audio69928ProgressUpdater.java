/*
 * Same polling loop as Audio69927's updater: it sets the seek bar and time label from the player
 * position, and reposts the activity's progressUpdater every 1000 ms only while playing.
 */
package com.ZenvaVex.rokya_chamila;

final class Audio69928ProgressUpdater implements Runnable {
  final Audio69928 activity;

  Audio69928ProgressUpdater(final Audio69928 activity) {
    this.activity = activity;
  }
  @Override
  public final void run() {
    if (activity.audioService != null) {
      if (activity.seekBar != null) {
        final int position = activity.audioService.getPosition();
        // A position of -1 still reaches setProgress, while the label shows 0:00.
        if (position != -1) {
          activity.seekBar.setProgress(position);
          activity.setCurrentTime(TimeFormatter.format(position));
        } else {
          activity.seekBar.setProgress(position);
          activity.setCurrentTime("0:00");
        }
        if (activity.audioService.isPlaying())
          activity.seekBar.postDelayed(activity.progressUpdater, 1000);
      }
    }
  }
}
