package com.ZenvaVex.rokya_chamila;

/**
 * Told by an AudioCacheStore whenever the state of one of its entries is set.
 */
public interface AudioCacheListener {
	void onStateChanged(String key, CacheState state);
}
