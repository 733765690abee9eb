package com.ZenvaVex.rokya_chamila;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles replies from AudioCacheSaver for the file in savingFile and ignores all others. Saved,
 * cancelled and error all clear the saving state and start the pending load. A failed save still
 * switches to the requested file.
 */
public class AudioCacheService$AudioCacheSaverReceiver extends BroadcastReceiver {
    final AudioCacheService service;

    public AudioCacheService$AudioCacheSaverReceiver(
            final AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        String action = intent.getAction();
        if (AudioCacheService.BROADCAST_CACHESAVER_SAVED.equals(action)) {
            String filename = intent
                    .getStringExtra(AudioCacheService.EXTRA_AUDIO_CACHE_FILENAME);
            if (filename != null && filename.equals(service.savingFile)) {
                service.broadcastSaved(filename);
                service.saving = false;
                service.savingFile = "";
                // load the pending cache if one was requested
                if (service.pendingFile != null && service.pendingFile.length() > 0) {
                    // loadCache clears pendingFile itself when it starts. The reset below also
                    // covers the case where loadCache declined because that file is already
                    // loading.
                    service.loadCache(service.pendingFile);
                    service.pendingFile = "";
                }
            }
        } else if (AudioCacheService.BROADCAST_CACHESAVER_CANCELLED
                .equals(action)) {
            String filename = intent
                    .getStringExtra(AudioCacheService.EXTRA_AUDIO_CACHE_FILENAME);
            if (filename != null && filename.equals(service.savingFile)) {
                service.broadcastCancelled(filename);
                service.saving = false;
                service.savingFile = "";
                // load the pending cache if one was requested
                if (service.pendingFile != null && service.pendingFile.length() > 0) {
                    service.loadCache(service.pendingFile);
                    service.pendingFile = "";
                }
            }
        } else if (AudioCacheService.BROADCAST_CACHESAVER_ERROR.equals(action)) {
            String filename = intent
                    .getStringExtra(AudioCacheService.EXTRA_AUDIO_CACHE_FILENAME);
            if (filename != null && filename.equals(service.savingFile)) {
                service.broadcastError();
                service.saving = false;
                service.savingFile = "";
                // load the pending cache if one was requested
                if (service.pendingFile != null && service.pendingFile.length() > 0) {
                    service.loadCache(service.pendingFile);
                    service.pendingFile = "";
                }
            }
        }
    }
}
