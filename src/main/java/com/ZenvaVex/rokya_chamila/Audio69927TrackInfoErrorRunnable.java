package com.ZenvaVex.rokya_chamila;

import android.widget.Toast;

// Closes the progress dialog and reports that no track info could be fetched
final class Audio69927TrackInfoErrorRunnable implements Runnable
{
    final Audio69927 activity;

    Audio69927TrackInfoErrorRunnable(Audio69927 activity)
    {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        // Dialog 3 is removed before the toast is shown.
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
