/*
 * Receives the ringtone service's success and error broadcasts for the activity, which registers
 * it in onStart and removes it in onStop; neither action leads to any work.
 */
package com.ZenvaVex.rokya_chamila;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio69927$SetRingtoneReceiver extends BroadcastReceiver
{
    final Audio69927 activity;

    public Audio69927$SetRingtoneReceiver(Audio69927 activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if ("com.sampledev.rokya_chamila.SetRingtoneService.RINGTONE_SET".equals(action))
        {
            // Nothing to do
        }
        else if ("com.sampledev.rokya_chamila.SetRingtoneService.ERROR".equals(action))
        {
            // Nothing to do
        }
    }
}
