/*
 * Receives the two SetRingtoneService results, RINGTONE_SET and ERROR, between onStart and onStop
 * of the activity; onReceive matches each action but does nothing for either of them.
 */
package com.ZenvaVex.rokya_chamila;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio69926$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio69926 activity;

	public Audio69926$SetRingtoneReceiver(Audio69926 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.sampledev.rokya_chamila.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.sampledev.rokya_chamila.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
