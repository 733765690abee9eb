package com.ZenvaVex.rokya_chamila;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection
    implements ServiceConnection
{
    final Audio69922 audio;

    CacheServiceConnection(Audio69922 activity)
    {
        audio = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service)
    {
        // The cache file is loaded as soon as the service binds.
        audio.cacheService = (AudioCacheService)((ServiceBinder)service).getService();
        audio.cacheServiceBound = true;
        audio.cacheService.loadCache("Audio69922_cache.dat");
        Audio69922 owner = audio;
        Audio69922.access$4600();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        // The cache service is treated as unbound from here on.
        audio.cacheServiceBound = false;
        Audio69922.access$7400(audio);
        Audio69922 owner = audio;
        Audio69922.access$4600();
    }
}
