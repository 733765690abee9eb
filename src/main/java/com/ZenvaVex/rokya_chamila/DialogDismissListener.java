/*
 * Clears the activity's showingTrackInfo flag when a dialog is cancelled, matching what
 * DialogClickListener does for button clicks.
 */
package com.ZenvaVex.rokya_chamila;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnCancelListener {
  final Audio69928 activity;

  DialogDismissListener(final Audio69928 activity) {
    this.activity = activity;
  }
  @Override
  public final void onCancel(final DialogInterface dialog) {
    activity.showingTrackInfo = false;
  }
}
