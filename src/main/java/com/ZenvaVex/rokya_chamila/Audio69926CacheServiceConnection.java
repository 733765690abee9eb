/*
 * Binds Audio69926 to the audio cache service: on connect it stores the service, sets cacheBound,
 * loads the Audio69926_cache.dat list and refreshes mode indicators; disconnect clears both fields
 * and refreshes again.
 */
package com.ZenvaVex.rokya_chamila;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio69926CacheServiceConnection implements ServiceConnection {

	Audio69926CacheServiceConnection(Audio69926 activity) {
		host = activity;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		host.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		host.cacheBound = true;

		// Start loading audio data cache list
		host.audioCacheService.loadCache("Audio69926_cache.dat");

		host.updateModeIndicators();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// The indicators are refreshed only after both fields are cleared, so they see the service
		// as gone.
		host.cacheBound = false;
		host.audioCacheService = null;
		host.updateModeIndicators();
	}

	final Audio69926 host;
}
