package com.ZenvaVex.rokya_chamila;

/**
 * Fills the Audio69928 track-info dialog from stream metadata, including listener and bitrate
 * figures.
 */
final class StreamInfoCallback implements MetadataListener {
  final Audio69928 activity;

  final AudioItem item;

  StreamInfoCallback(final Audio69928 a_instance, final AudioItem ai) {
    activity = a_instance;
    item = ai;
  }
  @Override
  public final void onMetadataResult(final MetadataInfo a_metadata) {
    activity.removeDialog(3);
    Audio69928.resetTrackInfo(activity);
    // A null result, or the MetadataInfo.empty() instance itself, shows just the title with a
    // blank shoutcast section.
    if (a_metadata != null && a_metadata != MetadataInfo.empty()) {
      // Platform line separator. Title and description are split by a blank line.
      final String l_nl = System.getProperty("line.separator");
      if (a_metadata.getSongTitle().length() > 0)
        activity.trackInfoTitle = item.getTitle() + l_nl + l_nl + a_metadata.getSongTitle();
      else
        activity.trackInfoTitle = item.getTitle();
      final StringBuilder l_shoutcast = new StringBuilder();
      // Any non-zero status is shown as online.
      if (a_metadata.getStatus() != 0)
        l_shoutcast.append(activity.getString(R.string.metadata_status_online));
      else
        l_shoutcast.append(activity.getString(R.string.metadata_status_offline));
      l_shoutcast.append(l_nl);
      // Builds five lines: status, current/total listeners, peak, max and bitrate, with no
      // trailing separator.
      l_shoutcast.append(activity.getString(R.string.metadata_current_listeners, new Object[] { Integer.valueOf(a_metadata.getCurrentListeners()), Integer.valueOf(a_metadata.getUniqueListeners()) }));
      l_shoutcast.append(l_nl);
      l_shoutcast.append(activity.getString(R.string.metadata_peak_listeners, new Object[] { Integer.valueOf(a_metadata.getPeakListeners()) }));
      l_shoutcast.append(l_nl);
      l_shoutcast.append(activity.getString(R.string.metadata_max_listeners, new Object[] { Integer.valueOf(a_metadata.getMaxListeners()) }));
      l_shoutcast.append(l_nl);
      l_shoutcast.append(activity.getString(R.string.metadata_bitrate, new Object[] { Integer.valueOf(a_metadata.getBitrate()) }));
      activity.trackInfoShoutcast = l_shoutcast.toString();
    } else {
      activity.trackInfoTitle = item.getTitle();
      activity.trackInfoShoutcast = "";
    }
    activity.trackInfoArtist = "";
    activity.trackInfoAlbum = "";
    activity.trackInfoYear = "";
    activity.trackInfoDescription = item.getDescription();
    Audio69928.fillTrackInfo(activity);
    activity.showingTrackInfo = true;
    Audio69928.prepareTrackInfoDialog(activity);
    activity.showDialog(2);
  }
}
