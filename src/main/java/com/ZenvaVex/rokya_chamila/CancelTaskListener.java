/*
 * Handles cancelling the progress dialog shown while track info loads: it stops the running info
 * task, clears the pending request and the track-info fields, then removes that dialog.
 */
package com.ZenvaVex.rokya_chamila;

import android.content.DialogInterface;

final class CancelTaskListener implements DialogInterface.OnCancelListener {
  final Audio69928 activity;

  CancelTaskListener(final Audio69928 activity) {
    this.activity = activity;
  }

  @Override
  public final void onCancel(final DialogInterface dialog) {
    // With no infoTask nothing happens, not even closing the progress dialog.
    if (activity.infoTask != null) {
      activity.infoTask.cancel(true);
      Audio69928.clearTrackInfoRequest(activity);
      Audio69928.resetTrackInfo(activity);
      activity.removeDialog(Audio69928.PROGRESS_DIALOG_ID);
    }
  }
}
