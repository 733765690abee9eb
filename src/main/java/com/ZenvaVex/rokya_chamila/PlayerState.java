package com.ZenvaVex.rokya_chamila;

/**
 * The state of the audio player. The constants travel by name() in the service's STATE extra and
 * in the screens' "playerState" preference, so their spelling must stay as it is.
 */
public enum PlayerState {
	Preparing,
	Stopped,
	Playing,
	Paused
}
