/*
 * Click handler for the track info dialog's buttons; it clears showingTrackInfo whichever button
 * was pressed.
 */
package com.ZenvaVex.rokya_chamila;

import android.content.DialogInterface;

final class Audio69927PlaybackDismissListener implements DialogInterface.OnClickListener
{
    final Audio69927 activity;

    Audio69927PlaybackDismissListener(Audio69927 activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        activity.showingTrackInfo = false;
    }
}
