package com.ZenvaVex.rokya_chamila;

import android.widget.ScrollView;

// Restores the saved vertical scroll position
final class ScrollPositionRunnableAlt implements Runnable
{
    final Audio69925 activity;
    final ScrollView scrollView;

    ScrollPositionRunnableAlt(Audio69925 audiosService, ScrollView s)
    {
        activity = audiosService;
        scrollView = s;
    }

    @Override
    public final void run()
    {
        // Only the vertical position is restored. The horizontal offset is always set to 0.
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
