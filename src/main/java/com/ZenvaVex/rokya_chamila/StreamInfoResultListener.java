/*
 * Fills the Audio69926 track-info fields from a stream's artist, album and year for one audio
 * item, then replaces the progress dialog with DIALOG_TRACK_INFO.
 */
package com.ZenvaVex.rokya_chamila;

final class StreamInfoResultListener implements TrackInfoListener {

	StreamInfoResultListener(Audio69926 audioActivity, AudioItem audioItem) {
		host = audioActivity;
		item = audioItem;
	}

	@Override
	public void onTrackInfoReady(StreamInfo streamInfo) {
		// Info retrieved; dismiss progress dialog
		host.removeDialog(Audio69926.DIALOG_GETTING_TRACK_INFO);
		Audio69926.resetTrackInfo(host);

		// Set track info
		host.trackInfoTitle = item.getTitle();

		// A null streamInfo leaves artist, album and year as empty strings; the title, the
		// description and the blank Shoutcast field are the same in both cases.
		if (streamInfo != null) {
			host.trackInfoArtist = streamInfo.getArtist();
			host.trackInfoAlbum = streamInfo.getAlbum();
			host.trackInfoYear = streamInfo.getYear();
		} else {
			host.trackInfoArtist = "";
			host.trackInfoAlbum = "";
			host.trackInfoYear = "";
		}

		host.trackInfoShoutcast = "";
		host.trackInfoDescription = item.getDescription();

		Audio69926.resetTrackInfoScroll(host);

		// Show track info
		host.showingTrackInfo = true;
		Audio69926.clearTrackInfoRequest(host);
		host.showDialog(Audio69926.DIALOG_TRACK_INFO);
	}

	final Audio69926 host;
	final AudioItem item;
}
