package com.ZenvaVex.rokya_chamila;

/**
 * Fills the track-info fields from a fetched StreamInfo, then shows dialog 2 after removing dialog
 * 3.
 */
final class TrackInfoCallback2 implements TrackInfoListener {
  final Audio69928 activity;

  final AudioItem item;

  TrackInfoCallback2(final Audio69928 a_instance, final AudioItem ai) {
    activity = a_instance;
    item = ai;
  }
  @Override
  public final void onTrackInfoReady(final StreamInfo a_trackInfo) {
    activity.removeDialog(3);
    Audio69928.resetTrackInfo(activity);
    activity.trackInfoTitle = item.getTitle();
    // A null result still opens the dialog, with artist, album and year blank.
    if (a_trackInfo != null) {
      activity.trackInfoArtist = a_trackInfo.getArtist();
      activity.trackInfoAlbum = a_trackInfo.getAlbum();
      activity.trackInfoYear = a_trackInfo.getYear();
    } else {
      activity.trackInfoArtist = "";
      activity.trackInfoAlbum = "";
      activity.trackInfoYear = "";
    }
    activity.trackInfoShoutcast = "";
    activity.trackInfoDescription = item.getDescription();
    Audio69928.fillTrackInfo(activity);
    activity.showingTrackInfo = true;
    Audio69928.prepareTrackInfoDialog(activity);
    activity.showDialog(2);
  }
}
