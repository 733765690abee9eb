/*
 * A broadcast receiver with a field for the Audio69926 activity; its onReceive takes no action on
 * any intent.
 */
package com.ZenvaVex.rokya_chamila;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Listens for track caching events.
public class Audio69926$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio69926 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
