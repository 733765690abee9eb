package com.ZenvaVex.rokya_chamila;

/**
 * Attached to the service's first map: every state change becomes a STATUS_CHANGE broadcast.
 */
final class CacheServiceListener implements AudioCacheListener {
	final AudioCacheService service;

	CacheServiceListener(AudioCacheService service) {
		this.service = service;
	}

	@Override
	public void onStateChanged(String key, CacheState state) {
		service.broadcastStatusChange(key, state);
	}
}
