package com.ZenvaVex.rokya_chamila;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection2 implements ServiceConnection
{
    final Audio69925 activity;

    CacheServiceConnection2(Audio69925 audiosService)
    {
        activity = audiosService;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder)
    {
        activity.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        activity.cacheBound = true;
        // The cache is loaded from the same file name on every connect.
        activity.cacheService.loadCache("Audio69925_cache.dat");

        Audio69925.access$4600();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        activity.cacheBound = false;
        // access$7400 runs after the bound flag has already been set to false.
        Audio69925.access$7400(activity);

        Audio69925.access$4600();
    }
}
