/*
 * Shows the track-info dialog with only the item's title and description when no info is
 * available. Every other field is blanked after the progress dialog is removed and the pending
 * request is cleared.
 */
package com.ZenvaVex.rokya_chamila;

final class TrackInfoFallbackRunnable implements Runnable {
  final Audio69928 activity;
  final AudioItem item;
  TrackInfoFallbackRunnable(final Audio69928 activity, final AudioItem item) {
    this.activity = activity;
    this.item = item;
  }
  @Override
  public final void run() {
    activity.removeDialog(Audio69928.PROGRESS_DIALOG_ID);
    Audio69928.resetTrackInfo(activity);
    // Unlike the callbacks, this clears the request before the fields are set.
    Audio69928.clearTrackInfoRequest(activity);
    activity.trackInfoTitle = item.getTitle();
    activity.trackInfoArtist = "";
    activity.trackInfoAlbum = "";
    activity.trackInfoYear = "";
    activity.trackInfoShoutcast = "";
    activity.trackInfoDescription = item.getDescription();
    Audio69928.resetTrackInfoScroll(activity);
    activity.showingTrackInfo = true;
    activity.showDialog(Audio69928.TRACK_INFO_DIALOG_ID);
  }
}
