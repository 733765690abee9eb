package com.ZenvaVex.rokya_chamila;

// Fills the track info dialog fields from the received stream info and shows the dialog
final class Audio69925PlaybackTrackInfoCallback implements TrackInfoListener
{
    final Audio69925 activity;
    final AudioItem track;

    Audio69925PlaybackTrackInfoCallback(Audio69925 activity, AudioItem track)
    {
        this.activity = activity;
        this.track = track;
    }

    @Override
    public final void onTrackInfoReady(StreamInfo info)
    {
        // Dialog 3 is removed before any field is filled or dialog 2 is shown.
        activity.removeDialog(3);
        Audio69925.resetTrackInfo(activity);
        activity.trackInfoTitle = track.getTitle();
        // A null info still shows the dialog, with artist, album and year set to empty strings
        // rather than null.
        if (info != null)
        {
            activity.trackInfoArtist = info.getArtist();
            activity.trackInfoAlbum = info.getAlbum();
            activity.trackInfoYear = info.getYear();
        } else
        {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = track.getDescription();
        Audio69925.resetTrackInfoScroll(activity);
        // The flag is set before showDialog. The cancel and dismiss listeners clear it again.
        activity.showingTrackInfo = true;
        Audio69925.clearTrackInfoRequest(activity);
        activity.showDialog(2);
    }
}
