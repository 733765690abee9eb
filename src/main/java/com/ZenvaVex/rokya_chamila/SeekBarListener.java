/*
 * Turns user drags of the seek bar into seeks on the playback service and updates the shown
 * current time. Progress changes not made by the user are ignored.
 */
package com.ZenvaVex.rokya_chamila;

import android.widget.SeekBar;

final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
  final Audio69928 activity;

  SeekBarListener(final Audio69928 activity) {
    this.activity = activity;
  }

  @Override
  public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
    if (fromUser && activity.audioService != null) {
      // Seeking happens only while the service plays this screen's playlist, but the time label
      // follows the drag either way.
      if (activity.isPlayingCurrentPlaylist())
        activity.audioService.seekTo(progress);
      activity.setCurrentTime(TimeFormatter.format(progress));
    }
  }
  @Override
  public final void onStartTrackingTouch(final SeekBar seekBar) {}
  @Override
  public final void onStopTrackingTouch(final SeekBar seekBar) {}
}
