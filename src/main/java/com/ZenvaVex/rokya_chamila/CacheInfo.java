package com.ZenvaVex.rokya_chamila;

/**
 * What an AudioItem tells the cache about its media. A complete item is whole on the device
 * (a local file), so it never needs to be downloaded.
 */
public class CacheInfo {
	private final boolean complete;

	public CacheInfo(boolean complete) {
		this.complete = complete;
	}

	public boolean isComplete() {
		return complete;
	}
}
