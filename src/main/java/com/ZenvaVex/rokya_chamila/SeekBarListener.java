package com.ZenvaVex.rokya_chamila;

import android.widget.SeekBar;

final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
  final Audio69928 activity;

  SeekBarListener(final Audio69928 a_instance) {
    activity = a_instance;
  }

  @Override
  public final void onProgressChanged(final SeekBar a_seekBar, final int a_progress, final boolean a_fromUser) {
    // Only user drags count; setProgress calls are ignored.
    if (a_fromUser && activity.audioService != null) {
      // Seeks only when the shown playlist is the one playing. The time label updates either way.
      if (activity.isPlayingCurrentPlaylist())
        activity.audioService.seekTo(a_progress);
      activity.setCurrentTime(TimeFormatter.format(a_progress));
    }
  }
  @Override
  public final void onStartTrackingTouch(final SeekBar a_seekBar) {}
  @Override
  public final void onStopTrackingTouch(final SeekBar a_seekBar) {}
}
