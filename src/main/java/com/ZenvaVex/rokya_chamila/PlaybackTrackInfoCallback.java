package com.ZenvaVex.rokya_chamila;

// Fills the track info dialog fields from the received stream info and shows the dialog
final class PlaybackTrackInfoCallback implements TrackInfoListener
{
    final Audio69922 activity;
    final AudioItem track;

    PlaybackTrackInfoCallback(Audio69922 audiosService, AudioItem audioItem)
    {
        activity = audiosService;
        track = audioItem;
    }

    @Override
    public final void onTrackInfo(StreamInfo info)
    {
        // Dialog 3 is removed before any field is filled or dialog 2 is shown.
        activity.removeDialog(3);
        Audio69922.access$4400(activity);
        activity.infoTitle = track.getTitle();
        // A null info still shows the dialog, with artist, album and genre set to empty strings
        // rather than null.
        if (info != null)
        {
            activity.infoArtist = info.getArtist();
            activity.infoAlbum = info.getAlbum();
            activity.infoGenre = info.getGenre();
        } else
        {
            activity.infoArtist = "";
            activity.infoAlbum = "";
            activity.infoGenre = "";
        }
        activity.infoStatus = "";
        activity.infoDescription = track.getDescription();
        Audio69922.access$4800(activity);
        // The flag is set before showDialog. The cancel and dismiss listeners clear it again.
        activity.infoDialogShown = true;
        Audio69922.access$5100(activity);
        activity.showDialog(2);
    }
}
