/*
 * Broadcast receiver holding an activity reference; its onReceive takes no action for any intent.
 */
package com.ZenvaVex.rokya_chamila;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio69927$AudioCacheServiceReceiver extends BroadcastReceiver
{
    Audio69927 activity;
  
    @Override
    public void onReceive(Context context, Intent intent)
    {
    }
}
