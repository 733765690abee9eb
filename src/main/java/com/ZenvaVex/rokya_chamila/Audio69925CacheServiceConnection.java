/*
 * Binds Audio69925 to the audio cache service: on connect it stores the service, sets cacheBound,
 * loads the cache list from Audio69925_cache.dat and refreshes the mode indicators; on disconnect
 * it clears both fields and refreshes them again.
 */
package com.ZenvaVex.rokya_chamila;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio69925CacheServiceConnection implements ServiceConnection
{
    final Audio69925 activity;

    Audio69925CacheServiceConnection(Audio69925 activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder)
    {
        activity.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        activity.cacheBound = true;
        // The cache file name belongs to this screen, so its cache list is kept apart from other
        // screens' lists.
        activity.audioCacheService.loadCache("Audio69925_cache.dat");

        activity.updateModeIndicators();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        activity.cacheBound = false;
        // The service reference is dropped after the bound flag has already been set to false.
        activity.audioCacheService = null;

        activity.updateModeIndicators();
    }
}
