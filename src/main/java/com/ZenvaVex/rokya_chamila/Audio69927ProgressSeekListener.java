/*
 * Reacts only to user-made seek bar moves. It seeks the player when this screen's playlist is the
 * one playing, and updates the time label in either case.
 */
package com.ZenvaVex.rokya_chamila;

import android.widget.SeekBar;

final class Audio69927ProgressSeekListener implements SeekBar.OnSeekBarChangeListener
{
    final Audio69927 activity;

    Audio69927ProgressSeekListener(Audio69927 activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        if (fromUser && activity.audioService != null)
        {
            // While another playlist plays, dragging moves only the label, not playback.
            if (activity.isPlayingCurrentPlaylist())
            {
                activity.audioService.seekTo(progress);
            }
            activity.setCurrentTime(TimeFormatter.format(progress));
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
