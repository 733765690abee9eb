/*
 * Same binding steps as the Audio69927 connection, but for Audio69928's fields and its own index
 * file.
 */
package com.ZenvaVex.rokya_chamila;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Audio69928 cache service connection.
 */
final class Audio69928CacheServiceConnection implements ServiceConnection {
  final Audio69928 activity;

  Audio69928CacheServiceConnection(final Audio69928 activity) {
    this.activity = activity;
  }
  @Override
  public final void onServiceConnected(final ComponentName name, final IBinder binder) {
    activity.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getService();
    activity.cacheServiceBound = true;
    // Each screen loads its own file, so Audio69928 and Audio69927 keep separate cache indexes.
    activity.audioCacheService.loadCache("Audio69928_cache.dat");
    activity.updateModeIndicators();
  }
  @Override
  public final void onServiceDisconnected(final ComponentName name) {
    activity.cacheServiceBound = false;
    // Nulling the field makes the sync task skip all cache work.
    activity.audioCacheService = null;
    activity.updateModeIndicators();
  }
}
