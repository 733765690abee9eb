package com.ZenvaVex.rokya_chamila;

import android.content.DialogInterface;

// Clears the info dialog flag when the dialog is cancelled
final class Audio69925PlaybackCancelListener implements DialogInterface.OnCancelListener
{
    final Audio69925 activity;

    Audio69925PlaybackCancelListener(Audio69925 activity)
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
