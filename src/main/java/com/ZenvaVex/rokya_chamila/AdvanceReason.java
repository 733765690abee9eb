package com.ZenvaVex.rokya_chamila;

/** Why a playlist moves to its next track: MANUAL is the user's Next button, COMPLETED a track's end. */
public enum AdvanceReason {
	MANUAL,
	COMPLETED
}
