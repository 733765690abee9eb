package com.ZenvaVex.rokya_chamila;

import android.widget.Toast;

final class Audio69928TrackInfoErrorRunnable implements Runnable {
  final Audio69928 activity;

  Audio69928TrackInfoErrorRunnable(final Audio69928 activity) {
    this.activity = activity;
  }
  @Override
  public final void run() {
    // Closes dialog 3 and shows a long toast; dialog 2 is not opened.
    activity.removeDialog(3);
    Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
