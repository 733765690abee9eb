/*
 * Broadcast receiver whose onReceive returns without reading the intent; its package-visible
 * activity field stays null after the no-argument constructor.
 */
package com.ZenvaVex.rokya_chamila;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio69928$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio69928 activity;
    
    public Audio69928$AudioCacheServiceReceiver() {
        super();
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
    }
}
