package com.ZenvaVex.rokya_chamila;

// Fills the track info dialog fields from the received stream info and shows the dialog
final class Audio69927PlaybackTrackInfoCallback implements TrackInfoListener
{
    final Audio69927 activity;
    final AudioItem track;

    Audio69927PlaybackTrackInfoCallback(Audio69927 activity, AudioItem audioItem)
    {
        this.activity = activity;
        track = audioItem;
    }

    @Override
    public final void onTrackInfoReady(StreamInfo info)
    {
        // Dialog 3 is removed before any field is filled or dialog 2 is shown.
        activity.removeDialog(3);
        Audio69927.resetTrackInfo(activity);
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
        Audio69927.resetTrackInfoScroll(activity);
        // The flag is set before showDialog. The cancel and dismiss listeners clear it again.
        activity.showingTrackInfo = true;
        Audio69927.clearTrackInfoRequest(activity);
        activity.showDialog(2);
    }
}
