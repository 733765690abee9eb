/*
 * Replaces the progress dialog with the track-info dialog once stream metadata arrives. The title
 * and a multi-line status block are built from the metadata, or only the item is used when there
 * is none. Artist, album and year are always blanked, and the scroll position and pending request
 * are reset before the dialog is shown.
 */
package com.ZenvaVex.rokya_chamila;

/**
 * Fills the Audio69928 track-info dialog from stream metadata, including listener and bitrate
 * figures.
 */
final class StreamInfoCallback implements MetadataListener {
  final Audio69928 activity;

  final AudioItem item;

  StreamInfoCallback(final Audio69928 activity, final AudioItem item) {
    this.activity = activity;
    this.item = item;
  }
  @Override
  public final void onMetadataResult(final MetadataInfo info) {
    activity.removeDialog(Audio69928.PROGRESS_DIALOG_ID);
    Audio69928.resetTrackInfo(activity);
    // MetadataInfo.empty() is compared by reference, so only that exact instance takes the
    // fallback branch.
    if (info != null && info != MetadataInfo.empty()) {
      final String lineSeparator = System.getProperty("line.separator");
      // Example: item title "Radio" and song "Track" give "Radio", a blank line, then "Track".
      if (info.getSongTitle().length() > 0)
        activity.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + info.getSongTitle();
      else
        activity.trackInfoTitle = item.getTitle();
      final StringBuilder shoutcast = new StringBuilder();
      // Any non-zero status counts as online.
      if (info.getStatus() != 0)
        shoutcast.append(activity.getString(R.string.metadata_status_online));
      else
        shoutcast.append(activity.getString(R.string.metadata_status_offline));
      // The block ends up as five lines: status, current and unique listeners, peak, maximum and
      // bitrate, with no trailing separator.
      shoutcast.append(lineSeparator);
      shoutcast.append(activity.getString(R.string.metadata_current_listeners, new Object[] { Integer.valueOf(info.getCurrentListeners()), Integer.valueOf(info.getUniqueListeners()) }));
      shoutcast.append(lineSeparator);
      shoutcast.append(activity.getString(R.string.metadata_peak_listeners, new Object[] { Integer.valueOf(info.getPeakListeners()) }));
      shoutcast.append(lineSeparator);
      shoutcast.append(activity.getString(R.string.metadata_max_listeners, new Object[] { Integer.valueOf(info.getMaxListeners()) }));
      shoutcast.append(lineSeparator);
      shoutcast.append(activity.getString(R.string.metadata_bitrate, new Object[] { Integer.valueOf(info.getBitrate()) }));
      activity.trackInfoShoutcast = shoutcast.toString();
    } else {
      activity.trackInfoTitle = item.getTitle();
      activity.trackInfoShoutcast = "";
    }
    activity.trackInfoArtist = "";
    activity.trackInfoAlbum = "";
    activity.trackInfoYear = "";
    activity.trackInfoDescription = item.getDescription();
    Audio69928.resetTrackInfoScroll(activity);
    activity.showingTrackInfo = true;
    Audio69928.clearTrackInfoRequest(activity);
    activity.showDialog(Audio69928.TRACK_INFO_DIALOG_ID);
  }
}
