package com.ZenvaVex.rokya_chamila;

import android.widget.Toast;

final class Audio69928TrackInfoErrorRunnable implements Runnable {
  final Audio69928 activity;

  Audio69928TrackInfoErrorRunnable(final Audio69928 activity) {
    this.activity = activity;
  }
  @Override
  public final void run() {
    // Closes the progress dialog and shows a long toast; the track-info dialog is not opened.
    activity.removeDialog(Audio69928.PROGRESS_DIALOG_ID);
    Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
