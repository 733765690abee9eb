/*
 * Moves the seek bar and current-time label to the player's position and, while playback
 * continues, reposts the screen's progressUpdater to run one second later, so updates repeat once
 * a second until playback stops.
 */
package com.ZenvaVex.rokya_chamila;

final class Audio69925ProgressUpdateRunnable implements Runnable
{
    final Audio69925 activity;

    Audio69925ProgressUpdateRunnable(Audio69925 activity)
    {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        if (activity.audioService != null)
        {
            if (activity.seekBar != null)
            {
                int position = activity.audioService.getPosition();
                // A position of -1 is still passed to the seek bar, but the label shows 0:00
                // instead of a formatted -1.
                if (position != -1)
                {
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTime(TimeFormatter.format(position));
                } else
                {
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTime("0:00");
                }
                // Keep updating every second while playing
                if (activity.audioService.isPlaying())
                {
                    // It posts activity.progressUpdater rather than this, so the loop keeps going
                    // only while that field holds a runnable that posts again.
                    activity.seekBar.postDelayed(activity.progressUpdater, 1000L);
                }
            }
        }
    }
}
