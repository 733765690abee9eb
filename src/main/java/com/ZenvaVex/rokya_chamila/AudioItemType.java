package com.ZenvaVex.rokya_chamila;

/**
 * The kind of a track. The track type arrays (Audio699xx_track_types) hold these names:
 * ASSET is a file bundled in the app's assets, REMOTE a file at a web address, STREAM a live
 * stream address, and PLAYLIST the address of a .m3u/.pls list that is expanded into STREAM tracks.
 */
public enum AudioItemType {
	ASSET,
	REMOTE,
	STREAM,
	PLAYLIST;

	public boolean isLive() {
		return this == STREAM;
	}

	public boolean isLocal() {
		return this == ASSET;
	}
}
