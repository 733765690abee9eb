package com.ZenvaVex.rokya_chamila;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Audio69930 cache service connection.
 */
final class CacheServiceConnection22 implements ServiceConnection {
  final Audio69930 activity;

  CacheServiceConnection22(final Audio69930 a_instance) {
    activity = a_instance;
  }
  @Override
  public final void onServiceConnected(final ComponentName a_name, final IBinder a_binder) {
    // Expects a ServiceBinder wrapping an AudioCacheService; any other binder throws
    // ClassCastException.
    activity.cacheService = (AudioCacheService)((ServiceBinder)a_binder).getService();
    activity.cacheServiceBound = true;
    // Each activity loads its own cache file, named after the class.
    activity.cacheService.loadCache("Audio69930_cache.dat");
    Audio69930.getPlayMode();
  }
  @Override
  public final void onServiceDisconnected(final ComponentName a_name) {
    activity.cacheServiceBound = false;
    Audio69930.clearCacheState(activity);
    Audio69930.getPlayMode();
  }
}
