/*
 * Binds the activity to the cache service. On connect it takes the service from the binder, marks
 * it bound, has it load this screen's own index file and refreshes the mode indicators; on
 * disconnect it clears both fields and refreshes them again.
 */
package com.ZenvaVex.rokya_chamila;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio69927CacheServiceConnection
    implements ServiceConnection
{
    final Audio69927 audio;

    Audio69927CacheServiceConnection(Audio69927 activity)
    {
        audio = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service)
    {
        audio.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
        audio.cacheBound = true;
        audio.audioCacheService.loadCache("Audio69927_cache.dat");
        audio.updateModeIndicators();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        audio.cacheBound = false;
        // The refresh task checks this field for null and skips all cache work while it is unset.
        audio.audioCacheService = null;
        audio.updateModeIndicators();
    }
}
