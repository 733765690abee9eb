/*
 * Blinks the Audio69927 current-time view: each run shows or hides it by blinkOn and then flips
 * blinkOn, so two runs make one full blink; a null view is skipped.
 */
package com.ZenvaVex.rokya_chamila;

import android.view.View;

final class Audio69927BlinkRunnable
    implements Runnable
{
    final Audio69927 audio;

    Audio69927BlinkRunnable(Audio69927 activity)
    {
        audio = activity;
    }

    public final void run()
    {
        if (audio.timeCurrentView != null)
        {
            if (audio.blinkOn)
            {
                audio.timeCurrentView.setVisibility(View.VISIBLE);
            } else
            {
                audio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            audio.blinkOn = !audio.blinkOn;
        }
    }
}
