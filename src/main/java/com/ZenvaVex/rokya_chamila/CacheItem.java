package com.ZenvaVex.rokya_chamila;

/**
 * One entry of the cache index. Only AudioCacheMap writes its fields.
 */
public class CacheItem {
	CacheState state = CacheState.NONE;
	boolean exists;
	String filename = "";
	int error;
	int progress;
	int position;

	/**
	 * A fresh entry that is not cached and in state NONE, returned for unknown keys.
	 */
	public static CacheItem empty() {
		return new CacheItem();
	}

	/**
	 * True when the downloaded file is marked as existing.
	 */
	public boolean isCached() {
		return exists;
	}

	public CacheState getState() {
		return state;
	}
}
