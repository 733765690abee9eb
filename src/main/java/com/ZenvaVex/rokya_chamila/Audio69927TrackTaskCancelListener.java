/*
 * When the progress dialog is cancelled, it cancels the stored track info task with interruption
 * allowed, clears the request and info fields and removes dialog 3. With no task stored, it does
 * nothing.
 */
package com.ZenvaVex.rokya_chamila;

import android.content.DialogInterface;

final class Audio69927TrackTaskCancelListener implements DialogInterface.OnCancelListener
{
    final Audio69927 activity;

    Audio69927TrackTaskCancelListener(Audio69927 activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        if (activity.trackInfoTask != null)
        {
            activity.trackInfoTask.cancel(true);
            Audio69927.clearTrackInfoRequest(activity);
            Audio69927.resetTrackInfo(activity);
            activity.removeDialog(3);
        }
    }
}
