/*
 * Shows the track info dialog (dialog 2) for a track without stream details: it removes dialog 3,
 * clears old info and the pending request, takes title and description from the track and leaves
 * artist, album, year and shoutcast empty.
 */
package com.ZenvaVex.rokya_chamila;

// Shows the track info dialog with only the track's own title and description
final class Audio69925TrackInfoRunnable implements Runnable
{
    final Audio69925 activity;
    final AudioItem track;

    Audio69925TrackInfoRunnable(Audio69925 activity, AudioItem track)
    {
        this.activity = activity;
        this.track = track;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        Audio69925.resetTrackInfo(activity);
        Audio69925.clearTrackInfoRequest(activity);
        activity.trackInfoTitle = track.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = track.getDescription();
        Audio69925.resetTrackInfoScroll(activity);
        // The flag is set before showDialog so the dialog is already marked as shown when it
        // opens; the dialog's dismiss and cancel listeners clear it.
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
