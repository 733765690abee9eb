package com.ZenvaVex.rokya_chamila;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Audio69928 cache service connection.
 */
final class Audio69928CacheServiceConnection implements ServiceConnection {
  final Audio69928 activity;

  Audio69928CacheServiceConnection(final Audio69928 a_instance) {
    activity = a_instance;
  }
  @Override
  public final void onServiceConnected(final ComponentName a_name, final IBinder a_binder) {
    // Expects a ServiceBinder wrapping an AudioCacheService; any other binder throws
    // ClassCastException.
    activity.audioCacheService = (AudioCacheService)((ServiceBinder)a_binder).getService();
    activity.cacheServiceBound = true;
    // Each activity loads its own cache file, named after the class.
    activity.audioCacheService.loadCache("Audio69928_cache.dat");
    activity.updateModeIndicators();
  }
  @Override
  public final void onServiceDisconnected(final ComponentName a_name) {
    activity.cacheServiceBound = false;
    activity.audioCacheService = null;
    activity.updateModeIndicators();
  }
}
