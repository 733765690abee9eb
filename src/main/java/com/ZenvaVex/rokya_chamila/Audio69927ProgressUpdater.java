/*
 * Copies the player position into the seek bar and time label. It then reposts the activity's
 * seekUpdater every 1000 ms while the service is playing; once playback stops, it is not reposted
 * until something posts it again.
 */
package com.ZenvaVex.rokya_chamila;

final class Audio69927ProgressUpdater
    implements Runnable
{
    final Audio69927 audio;

    Audio69927ProgressUpdater(Audio69927 activity)
    {
        audio = activity;
    }

    public final void run()
    {
        if (audio.audioService != null)
        {
            if (audio.seekBar != null)
            {
                int position = audio.audioService.getPosition();
                // A position of -1 still goes to setProgress, but the label shows 0:00 instead of
                // a formatted -1.
                if (position != -1)
                {
                    audio.seekBar.setProgress(position);
                    audio.setCurrentTime(TimeFormatter.format(position));
                } else
                {
                    audio.seekBar.setProgress(position);
                    audio.setCurrentTime("0:00");
                }
                if (audio.audioService.isPlaying())
                {
                    audio.seekBar.postDelayed(audio.seekUpdater, 1000L);
                }
            }
        }
    }
}
