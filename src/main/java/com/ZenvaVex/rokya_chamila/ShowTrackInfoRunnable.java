/*
 * Shows track info for an audio item from its own title and description, with no fetched data, and
 * replaces the progress dialog with DIALOG_TRACK_INFO.
 */
package com.ZenvaVex.rokya_chamila;

final class ShowTrackInfoRunnable implements Runnable {

	ShowTrackInfoRunnable(Audio69926 audioActivity, AudioItem audioItem) {
		host = audioActivity;
		item = audioItem;
	}

	@Override
	public void run() {
		host.removeDialog(Audio69926.DIALOG_GETTING_TRACK_INFO);
		Audio69926.resetTrackInfo(host);
		// Unlike the result listeners, this clears the pending request before the fields are
		// written.
		Audio69926.clearTrackInfoRequest(host);

		// Show audio track info
		host.trackInfoTitle = item.getTitle();
		host.trackInfoArtist = "";
		host.trackInfoAlbum = "";
		host.trackInfoYear = "";
		host.trackInfoShoutcast = "";
		host.trackInfoDescription = item.getDescription();

		Audio69926.resetTrackInfoScroll(host);

		host.showingTrackInfo = true;
		host.showDialog(Audio69926.DIALOG_TRACK_INFO);
	}

	final Audio69926 host;
	final AudioItem item;
}
