package com.ZenvaVex.rokya_chamila;

/** How a playlist repeats; stored by name() under "REPEAT_MODE". */
public enum RepeatMode {
	OFF,
	ONE_TRACK,
	ALL_TRACKS
}
