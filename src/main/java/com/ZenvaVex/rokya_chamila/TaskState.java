package com.ZenvaVex.rokya_chamila;

/** The state of a playlist file read/write or of a playlist build. */
public enum TaskState {
	PENDING,
	RUNNING,
	FINISHED,
	FAILED,
	CANCELLED
}
