/*
 * Scrolls the given ScrollView back to the activity's saved trackInfoScrollY, with the horizontal
 * position fixed at zero.
 */
package com.ZenvaVex.rokya_chamila;

import android.widget.ScrollView;

final class ScrollRunnable implements Runnable {
  final Audio69928 activity;

  final ScrollView view;

  ScrollRunnable(final Audio69928 activity, final ScrollView view) {
    this.activity = activity;
    this.view = view;
  }
  @Override
  public final void run() {
    view.scrollTo(0, activity.trackInfoScrollY);
  }
}
