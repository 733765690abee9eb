/*
 * Scrolls the track info scroll view back to the saved vertical offset, trackInfoScrollY, read
 * when the runnable runs rather than when it was created.
 */
package com.ZenvaVex.rokya_chamila;

import android.widget.ScrollView;

// Restores the saved vertical scroll position
final class Audio69925ScrollPositionRunnable implements Runnable
{
    final Audio69925 activity;
    final ScrollView scrollView;

    Audio69925ScrollPositionRunnable(Audio69925 activity, ScrollView scrollView)
    {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public final void run()
    {
        // The horizontal offset is always set to 0.
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
