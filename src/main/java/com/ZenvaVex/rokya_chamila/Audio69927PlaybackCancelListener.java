package com.ZenvaVex.rokya_chamila;

import android.content.DialogInterface;

// Clears the info dialog flag when the dialog is cancelled
final class Audio69927PlaybackCancelListener implements DialogInterface.OnCancelListener
{
    final Audio69927 activity;

    Audio69927PlaybackCancelListener(Audio69927 activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        // Cancelling does not go through the button listener, so the shown flag is cleared here
        // too.
        activity.showingTrackInfo = false;
    }
}
