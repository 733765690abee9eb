package com.ZenvaVex.rokya_chamila;

/**
 * Attached to a map that a load has put in place: every state change becomes a STATUS_CHANGE
 * broadcast of the receiver's service.
 */
final class LoaderCacheListener implements AudioCacheListener {
	final AudioCacheService.AudioCacheLoaderReceiver receiver;

	LoaderCacheListener(AudioCacheService.AudioCacheLoaderReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public void onStateChanged(String key, CacheState state) {
		receiver.service.broadcastStatusChange(key, state);
	}
}
