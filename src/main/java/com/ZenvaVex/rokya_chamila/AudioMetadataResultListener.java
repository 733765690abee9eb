/*
 * Turns a metadata result for one audio item into the track-info fields of an Audio69927 activity,
 * then opens the track-info dialog. The progress dialog is removed and the fields reset before
 * they are rewritten.
 */
package com.ZenvaVex.rokya_chamila;

final class AudioMetadataResultListener implements MetadataListener {

	AudioMetadataResultListener(Audio69927 audioActivity, AudioItem audioItem) {
		host = audioActivity;
		item = audioItem;
	}

	@Override
	public void onMetadataResult(MetadataInfo metadataInfo) {
		// Info retrieved; dismiss progress dialog
		host.removeDialog(3);
		// The null-or-empty test below compares references, so only null or the exact object from
		// MetadataInfo.empty() takes the no-info branch, which keeps the plain item title and
		// blanks the server stats.
		Audio69927.resetTrackInfo(host);

		// Set track info
		if (metadataInfo == null || metadataInfo == MetadataInfo.empty()) {
			// No info
			host.trackInfoTitle = item.getTitle();
			host.trackInfoShoutcast = "";
		} else {
			final String newline = System.getProperty("line.separator");

			// Example: item title "Morning" and song "Tune" give "Morning", a blank line, then
			// "Tune"; an empty song title leaves only "Morning".
			if (metadataInfo.getSongTitle().length() > 0) {
				host.trackInfoTitle = item.getTitle() +
						newline + newline +
						metadataInfo.getSongTitle();
			} else {
				host.trackInfoTitle = item.getTitle();
			}

			// Builds five lines: online or offline, then current and unique listeners, peak, max
			// and bitrate, with no newline after the last line.
			StringBuilder serverStats = new StringBuilder();
			serverStats.append(metadataInfo.getStatus() != 0 ?
					host.getString(R.string.metadata_status_online) :
					host.getString(R.string.metadata_status_offline)).append(newline);

			serverStats.append(host.getString(
					R.string.metadata_current_listeners,
					Integer.valueOf(metadataInfo.getCurrentListeners()),
					Integer.valueOf(metadataInfo.getUniqueListeners()))).append(newline);
			serverStats.append(host.getString(R.string.metadata_peak_listeners,
					Integer.valueOf(metadataInfo.getPeakListeners()))).append(newline);
			serverStats.append(host.getString(R.string.metadata_max_listeners,
					Integer.valueOf(metadataInfo.getMaxListeners()))).append(newline);
			serverStats.append(host.getString(R.string.metadata_bitrate,
					Integer.valueOf(metadataInfo.getBitrate())));

			host.trackInfoShoutcast = serverStats.toString();
		}

		host.trackInfoArtist = "";
		host.trackInfoAlbum = "";
		host.trackInfoYear = "";
		host.trackInfoDescription = item.getDescription();

		Audio69927.resetTrackInfoScroll(host);

		// Show track info
		host.showingTrackInfo = true;
		Audio69927.clearTrackInfoRequest(host);
		host.showDialog(2);
	}

	final Audio69927 host;
	final AudioItem item;
}
