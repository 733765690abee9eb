package com.ZenvaVex.rokya_chamila;

/**
 * The cache index: one entry per remote uri (the key), holding its state, whether its file
 * exists, the file name in the cache directory, an error code, the download progress and the
 * playback resume position. Setters create a missing entry.
 */
public interface AudioCacheStore {
	void setListener(AudioCacheListener listener);
	String getCacheDirectory();
	CacheItem getItem(String key);
	boolean isCached(String uri);
	void setExists(String key, boolean exists);
	CacheState getState(String key);
	String createFilename(String key);
	String getFilePath(String key);
	String getFilename(String key);
	void setFilename(String key, String filename);
	void setState(String key, CacheState state);
	void setError(String key, int error);
	void setProgress(String key, int progress, CacheState state);
	void setResumePosition(String key, int position);
	boolean hasItem(String key);
}
