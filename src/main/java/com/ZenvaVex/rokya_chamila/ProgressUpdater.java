package com.ZenvaVex.rokya_chamila;

final class ProgressUpdater
    implements Runnable
{
    final Audio69922 audio;

    ProgressUpdater(Audio69922 activity)
    {
        audio = activity;
    }

    public final void run()
    {
        if (audio.audioService != null)
        {
            if (audio.progressBar != null)
            {
                int position = audio.audioService.getPosition();
                // -1 means no position is known; the time shows "0:00".
                if (position != -1)
                {
                    audio.progressBar.setProgress(position);
                    Audio69922.access$5600(audio, Audio69922.access$3000(position));
                } else
                {
                    audio.progressBar.setProgress(position);
                    Audio69922.access$5600(audio, "0:00");
                }
                // Reposts itself every 1000 ms only while playing; once playback stops, the chain
                // ends and must be posted again.
                if (audio.audioService.isPlaying())
                {
                    audio.progressBar.postDelayed(audio.progressRunnable, 1000L);
                }
            } else
            {
                Audio69922 owner = audio;
                Audio69922.access$3900();
            }
        }
    }
}
