package com.ZenvaVex.rokya_chamila;

final class ProgressUpdateRunnable implements Runnable
{
    final Audio69925 activity;

    ProgressUpdateRunnable(Audio69925 audiosService)
    {
        activity = audiosService;
    }

    @Override
    public final void run()
    {
        if (activity.playerService != null)
        {
            if (activity.seekBar != null)
            {
                int position = activity.playerService.getPosition();
                // For a position of -1 the bar still gets -1, but the label shows "0:00" instead
                // of a formatted time.
                if (position != -1)
                {
                    activity.seekBar.setProgress(position);
                    Audio69925.access$5600(activity, Audio69925.access$3000(position));
                } else
                {
                    activity.seekBar.setProgress(position);
                    Audio69925.access$5600(activity, "0:00");
                }
                // Keep updating every second while playing
                if (activity.playerService.isPlaying())
                {
                    activity.seekBar.postDelayed(activity.progressRunnable, 1000L);
                }
            } else
            {
                Audio69925.access$3900();
            }
        }
    }
}
