package com.ZenvaVex.rokya_chamila;

import android.view.View;

/**
 * The background blink runnable class.
 */
final class Audio69928BlinkRunnable implements Runnable {
  final Audio69928 activity;

  Audio69928BlinkRunnable(final Audio69928 activity) {
    this.activity = activity;
  }
  @Override
  public final void run() {
    // Each run flips visibility once and never reposts itself. Nothing happens while timeCurrent is
    // null.
    if (activity.timeCurrent != null) {
      if (activity.blinkHidden)
        activity.timeCurrent.setVisibility(View.VISIBLE);
      else
        activity.timeCurrent.setVisibility(View.INVISIBLE);
      activity.blinkHidden = !activity.blinkHidden;
    }
  }
}
