package com.ZenvaVex.rokya_chamila;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles replies from AudioCacheLoader. A reply is acted on only when its filename equals
 * loadingFile, so replies for other or superseded loads are dropped.
 */
public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver {
    final AudioCacheService service;

    public AudioCacheService$AudioCacheLoaderReceiver(
            final AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        String action = intent.getAction();
        if (AudioCacheService.BROADCAST_CACHELOADER_LOADED.equals(action)) {
            String filename = intent
                    .getStringExtra(AudioCacheService.EXTRA_AUDIO_CACHE_FILENAME);
            if (filename != null && filename.equals(service.loadingFile)) {
                service.loadedFile = filename;
                // The loaded map replaces the whole cache object, so the listener has to be set
                // again on the new instance.
                service.cache = (AudioCacheMap)intent.getParcelableExtra(AudioCacheService.EXTRA_AUDIO_CACHE);
                if (filename.equals(service.pendingFile))
                    service.pendingFile = "";
                
                service.cache.setListener(
                        new LoaderCacheListener(this));
                service.broadcastLoaded(filename);
                service.loading = false;
                // Clearing loadingFile lets the same file be requested again later.
                service.loadingFile = "";
            }
        } else if (AudioCacheService.BROADCAST_CACHELOADER_CANCELLED
                .equals(action)) {
            String filename = intent
                    .getStringExtra(AudioCacheService.EXTRA_AUDIO_CACHE_FILENAME);
            if (filename != null && filename.equals(service.loadingFile)) {
                service.broadcastCancelled(filename);
                service.loading = false;
                service.loadingFile = "";
            }
        } else if (AudioCacheService.BROADCAST_CACHELOADER_ERROR.equals(action)) {
            String filename = intent
                    .getStringExtra(AudioCacheService.EXTRA_AUDIO_CACHE_FILENAME);
            if (filename != null && filename.equals(service.loadingFile)) {
                service.broadcastError();
                service.loading = false;
                service.loadingFile = "";
            }
        }
    }
}
