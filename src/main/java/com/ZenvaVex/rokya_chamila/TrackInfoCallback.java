/*
 * Handles the result of a track-info fetch. The title and description always come from the item,
 * while artist, album and year come from the result, or become empty when it is null. The stream
 * status block is left empty, unlike the metadata path.
 */
package com.ZenvaVex.rokya_chamila;

/**
 * Fills the track-info fields from a fetched StreamInfo, then shows the track-info dialog after
 * removing the progress dialog.
 */
final class TrackInfoCallback implements TrackInfoListener {
  final Audio69928 activity;

  final AudioItem item;

  TrackInfoCallback(final Audio69928 activity, final AudioItem item) {
    this.activity = activity;
    this.item = item;
  }
      @Override
    public final void onTrackInfoReady(final StreamInfo info) {
      activity.removeDialog(Audio69928.PROGRESS_DIALOG_ID);
      Audio69928.resetTrackInfo(activity);
      activity.trackInfoTitle = item.getTitle();
      if (info != null) {
        activity.trackInfoArtist = info.getArtist();
        activity.trackInfoAlbum = info.getAlbum();
        activity.trackInfoYear = info.getYear();
      } else {
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
      }
      activity.trackInfoShoutcast = "";
      activity.trackInfoDescription = item.getDescription();
      Audio69928.resetTrackInfoScroll(activity);
      activity.showingTrackInfo = true;
      // The pending request is cleared only after the fields are set, just before the dialog is
      // shown.
      Audio69928.clearTrackInfoRequest(activity);
      activity.showDialog(Audio69928.TRACK_INFO_DIALOG_ID);
    }
}
