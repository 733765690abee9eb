/*
 * Clears the activity's showingTrackInfo flag on a dialog button click, undoing the true value the
 * track-info callbacks set before showing their dialog.
 */
package com.ZenvaVex.rokya_chamila;

import android.content.DialogInterface;

final class DialogClickListener implements DialogInterface.OnClickListener {
  final Audio69928 activity;

  DialogClickListener(final Audio69928 activity) {
    this.activity = activity;
  }
  @Override
  public final void onClick(final DialogInterface dialog, final int which) {
    // Every button clears showingTrackInfo, whichever one was pressed.
    activity.showingTrackInfo = false;
  }
}
