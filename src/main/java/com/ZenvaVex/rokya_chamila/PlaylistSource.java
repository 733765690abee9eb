package com.ZenvaVex.rokya_chamila;

/** Where a playlist comes from: the screens build theirs automatically from resources. */
public enum PlaylistSource {
	AUTOMATIC
}
