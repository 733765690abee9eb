package com.ZenvaVex.rokya_chamila;

/** How a track is played: FILE for a whole file (asset or download), STREAM for a live stream. */
public enum PlayerType {
	FILE,
	STREAM;

	public boolean isLiveStream() {
		return this == STREAM;
	}
}
