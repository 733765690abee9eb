/*
 * When the track-info progress dialog is cancelled, cancels the running track-info task with
 * interruption, clears the request and info fields, and removes dialog 3.
 */
package com.ZenvaVex.rokya_chamila;

import android.content.DialogInterface;

final class Audio69925TrackTaskCancelListener implements DialogInterface.OnCancelListener
{
    final Audio69925 activity;

    Audio69925TrackTaskCancelListener(Audio69925 activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        // With no task set, cancelling does nothing, not even removing the dialog.
        if (activity.trackInfoTask != null)
        {
            activity.trackInfoTask.cancel(true);
            Audio69925.clearTrackInfoRequest(activity);
            Audio69925.resetTrackInfo(activity);
            activity.removeDialog(3);
        }
    }
}
