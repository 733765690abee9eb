package com.ZenvaVex.rokya_chamila;

/** Why a playlist moves to its next track: MANUAL is the user's Next button. */
public enum AdvanceReason {
	MANUAL
}
