package com.ZenvaVex.rokya_chamila;

import android.content.DialogInterface;

final class DialogClickListener implements DialogInterface.OnClickListener {
  final Audio69928 activity;

  DialogClickListener(final Audio69928 a_instance) {
    activity = a_instance;
  }
  @Override
  public final void onClick(final DialogInterface a_dialog, final int a_which) {
    // Every button clears showingTrackInfo; a_which is ignored.
    activity.showingTrackInfo = false;
  }
}
