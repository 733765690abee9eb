package com.ZenvaVex.rokya_chamila;

/**
 * State of one cache entry: the download life cycle (NONE to DOWNLOADED, CANCELLED or ERROR)
 * and the playback badge a list row shows for it (PLAYING, STREAMING, PAUSED, STOPPED). It is
 * broadcast as its name() and rebuilt with valueOf.
 */
public enum CacheState {
	NONE,
	READY,
	QUEUED,
	DOWNLOADING,
	DOWNLOADED,
	CANCELLED,
	ERROR,
	PLAYING,
	STREAMING,
	PAUSED,
	STOPPED
}
