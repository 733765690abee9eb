package com.ZenvaVex.rokya_chamila;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnCancelListener {
  final Audio69928 activity;

  DialogDismissListener(final Audio69928 a_instance) {
    activity = a_instance;
  }
  @Override
  public final void onCancel(final DialogInterface a_dialog) {
    // Cancelling the dialog clears showingTrackInfo, as the click handler does.
    activity.showingTrackInfo = false;
  }
}
