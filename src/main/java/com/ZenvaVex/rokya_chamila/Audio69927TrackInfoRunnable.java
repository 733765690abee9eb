/*
 * Opens the info dialog without fetched stream info. It closes progress dialog 3, resets the
 * fields and clears the pending request before filling them, leaves artist, album, year and
 * shoutcast empty, resets the scroll and shows dialog 2.
 */
package com.ZenvaVex.rokya_chamila;

// Shows the track info dialog with only the track's own title and description
final class Audio69927TrackInfoRunnable implements Runnable
{
    final Audio69927 activity;
    final AudioItem track;

    Audio69927TrackInfoRunnable(Audio69927 activity, AudioItem audioItem)
    {
        this.activity = activity;
        track = audioItem;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        Audio69927.resetTrackInfo(activity);
        Audio69927.clearTrackInfoRequest(activity);
        activity.trackInfoTitle = track.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = track.getDescription();
        Audio69927.resetTrackInfoScroll(activity);
        // The dismiss and cancel listeners set this back to false.
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
