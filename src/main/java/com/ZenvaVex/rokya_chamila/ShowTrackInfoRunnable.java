package com.ZenvaVex.rokya_chamila;

/**
 * Shows only the item's title and subtitle, with no lookup. All other info fields are cleared.
 */
final class ShowTrackInfoRunnable implements Runnable {

	ShowTrackInfoRunnable(Audio69926 audioActivity, AudioItem audioItem) {
		host = audioActivity;
		item = audioItem;
	}

	@Override
	public void run() {
		host.removeDialog(3);
		host.resetTrackInfo();
		// Pending requests are cancelled before the fields are written.
		host.cancelPendingRequests();

		// Show audio track info
		host.trackInfoTitle = item.getTitle();
		host.trackInfoArtist = "";
		host.trackInfoAlbum = "";
		host.trackInfoYear = "";
		host.trackInfoShoutcast = "";
		host.trackInfoDescription = item.getDescription();

		host.showingTrackInfo = true;
		host.showDialog(2);
	}

	final Audio69926 host;
	final AudioItem item;
}
