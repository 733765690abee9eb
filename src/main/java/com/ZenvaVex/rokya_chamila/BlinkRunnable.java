package com.ZenvaVex.rokya_chamila;

import android.view.View;

final class BlinkRunnable
    implements Runnable
{
    final Audio69922 audio;

    BlinkRunnable(Audio69922 activity)
    {
        audio = activity;
    }

    /**
     * Each run shows the current state, then inverts it, so successive runs alternate visible and
     * invisible. INVISIBLE keeps layout space.
     */
    public final void run()
    {
        if (audio.blinkView != null)
        {
            if (audio.blinkOn)
            {
                audio.blinkView.setVisibility(View.VISIBLE);
            } else
            {
                audio.blinkView.setVisibility(View.INVISIBLE);
            }
            Audio69922 target = audio;
            boolean flag;
            if (!audio.blinkOn)
            {
                flag = true;
            } else
            {
                flag = false;
            }
            target.blinkOn = flag;
        }
    }
}
