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
        activity.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        activity.sessionStarted = true;
        // The cache is loaded from the same file name on every connect.
        activity.audioCacheService.loadCache("Audio69925_cache.dat");

        activity.updateShuffleIndicator(activity.getShuffleMode());
        activity.updateRepeatIndicator(activity.getRepeatMode());
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        activity.sessionStarted = false;
        // The service reference is dropped after the bound flag has already been set to false.
        activity.audioCacheService = null;

        activity.updateShuffleIndicator(activity.getShuffleMode());
        activity.updateRepeatIndicator(activity.getRepeatMode());
    }
}
