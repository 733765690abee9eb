/*
 * Blinks the current-time view of an Audio69925 screen: each run shows or hides it according to
 * blinkVisible, then flips that flag, so repeated runs alternate; nothing happens while the view
 * is null.
 */
package com.ZenvaVex.rokya_chamila;

import android.view.View;

final class Audio69925BlinkRunnable implements Runnable
{
    final Audio69925 activity;

    Audio69925BlinkRunnable(Audio69925 activity)
    {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        if (activity.timeCurrentView != null)
        {
            if (activity.blinkVisible)
            {
                activity.timeCurrentView.setVisibility(View.VISIBLE);
            } else
            {
                activity.timeCurrentView.setVisibility(View.INVISIBLE);
            }

            activity.blinkVisible = !activity.blinkVisible;
        }
    }
}
