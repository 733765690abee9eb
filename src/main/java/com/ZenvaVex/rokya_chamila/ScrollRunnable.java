package com.ZenvaVex.rokya_chamila;

import android.widget.ScrollView;

final class ScrollRunnable implements Runnable {
  final Audio69928 activity;

  final ScrollView view;

  ScrollRunnable(final Audio69928 a_instance, final ScrollView a_view) {
    activity = a_instance;
    view = a_view;
  }
  @Override
  public final void run() {
    // Restores vertical offset trackInfoScrollY; horizontal is always reset to 0.
    view.scrollTo(0, activity.trackInfoScrollY);
  }
}
