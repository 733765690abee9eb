package com.ZenvaVex.rokya_chamila;

/**
 * Ends a delete of a cached file: a removed file makes the entry not existing and READY, so it
 * can be downloaded again, and is announced as DELETED; a file that could not be removed is
 * announced as an error for that file.
 */
final class AlreadyCachedCallback {
	private final AudioCacheService service;
	private final String fromUri;
	private final String filePath;

	AlreadyCachedCallback(AudioCacheService service, String fromUri, String filePath) {
		this.service = service;
		this.fromUri = fromUri;
		this.filePath = filePath;
	}

	void onFileChecked(boolean deleted) {
		if (deleted) {
			service.setExists(fromUri, false);
			service.setState(fromUri, CacheState.READY);
			service.broadcastDeleted(fromUri, filePath);
		}
		else {
			service.broadcastFileError(filePath);
		}
	}
}
