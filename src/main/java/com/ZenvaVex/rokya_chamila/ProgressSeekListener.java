package com.ZenvaVex.rokya_chamila;

import android.widget.SeekBar;

final class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener
{
    final Audio69922 activity;

    ProgressSeekListener(Audio69922 audiosService)
    {
        activity = audiosService;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        // Only user drags act here. setProgress calls made from code also reach this method and
        // must not seek.
        if (fromUser && activity.playerService != null)
        {
            if (activity.isSeekable())
            {
                activity.playerService.seekTo(progress);
            }
            // The time label follows the thumb even when the track cannot seek.
            Audio69922.access$5600(activity, Audio69922.access$3000(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar)
    {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar)
    {
    }
}
