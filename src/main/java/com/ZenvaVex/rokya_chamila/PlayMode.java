package com.ZenvaVex.rokya_chamila;

/** The order a playlist plays in; stored by name() under "PLAYLIST_MODE". */
public enum PlayMode {
	SEQUENTIAL,
	SHUFFLE
}
