/*
 * Scrolls the given view to x 0 and the activity's trackInfoScrollY, reading that value when run
 * rather than when constructed.
 */
package com.ZenvaVex.rokya_chamila;

import android.widget.ScrollView;

// Restores the saved vertical scroll position
final class Audio69927ScrollPositionRunnable implements Runnable
{
    final Audio69927 activity;
    final ScrollView scrollView;

    Audio69927ScrollPositionRunnable(Audio69927 activity, ScrollView scrollView)
    {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public final void run()
    {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
