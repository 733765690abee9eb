package com.ZenvaVex.rokya_chamila;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Turns FileDownloader broadcasts into cache states and this service's own broadcasts. Only uris
 * already present in the cache are handled, so replies for unknown entries change nothing.
 */
public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver {
    final AudioCacheService service;

    public AudioCacheService$FileDownloaderReceiver(
            final AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        String action = intent.getAction();
        // This branch is a separate if, not part of the else chain below. Each action still
        // matches only one branch.
        if (AudioCacheService.BROADCAST_FILEDOWNLOADER_DOWNLOADING
                .equals(action)) {
            String fromUri = intent
                    .getStringExtra(AudioCacheService.EXTRA_FROM_URI);
            // hasItem keeps state changes to entries this cache already holds, for example after a
            // different cache file was loaded.
            if (fromUri != null && fromUri.length() > 0
                    && service.cache.hasItem(fromUri)) {
                String toPath = intent
                        .getStringExtra(AudioCacheService.EXTRA_TO_PATH);
                service.cache.setState(fromUri, CacheState.DOWNLOADING);
                service.broadcastDownloading(fromUri, toPath);
            }
        }
        if (AudioCacheService.BROADCAST_FILEDOWNLOADER_DOWNLOADED
                .equals(action)) {
            String fromUri = intent
                    .getStringExtra(AudioCacheService.EXTRA_FROM_URI);
            if (fromUri != null && fromUri.length() > 0
                    && service.cache.hasItem(fromUri)) {
                String toPath = intent
                        .getStringExtra(AudioCacheService.EXTRA_TO_PATH);
                // The file is marked as existing together with the DOWNLOADED state, so isCached
                // and download's presence check can find it.
                service.cache.setExists(fromUri, true);
                service.cache.setState(fromUri, CacheState.DOWNLOADED);
                boolean autoplay = intent.getBooleanExtra(
                        AudioCacheService.EXTRA_AUTOPLAY, false);
                service.broadcastDownloaded(fromUri, toPath, autoplay);
            }
        } else if (AudioCacheService.BROADCAST_FILEDOWNLOADER_CANCELLED
                .equals(action)) {
            String fromUri = intent
                    .getStringExtra(AudioCacheService.EXTRA_FROM_URI);
            if (fromUri != null && fromUri.length() > 0
                    && service.cache.hasItem(fromUri)) {
                // A cancelled download only changes the state; no broadcast is sent.
                service.cache.setState(fromUri, CacheState.CANCELLED);
            }
        } else if (AudioCacheService.BROADCAST_FILEDOWNLOADER_ERROR
                .equals(action)) {
            String fromUri = intent
                    .getStringExtra(AudioCacheService.EXTRA_FROM_URI);
            if (fromUri != null && fromUri.length() > 0
                    && service.cache.hasItem(fromUri)) {
                service.cache.setState(fromUri, CacheState.ERROR);
                String message = intent
                        .getStringExtra(AudioCacheService.EXTRA_ERROR);
                // Without a message, listeners get the generic error with an empty EXTRA_FILE.
                if (message != null && message.length() > 0)
                    service.broadcastErrorWithMessage(fromUri, message);
                else
                    service.broadcastError();
            }
        }
    }
}
