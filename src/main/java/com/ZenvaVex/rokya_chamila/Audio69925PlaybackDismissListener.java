package com.ZenvaVex.rokya_chamila;

import android.content.DialogInterface;

/**
 * Clears the info dialog flag whichever button was pressed; the which argument is ignored.
 */
final class Audio69925PlaybackDismissListener implements DialogInterface.OnClickListener
{
    final Audio69925 activity;

    Audio69925PlaybackDismissListener(Audio69925 activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        activity.showingTrackInfo = false;
    }
}
