package com.ZenvaVex.rokya_chamila;

// Shows the track info dialog with only the track's own title and description
final class TrackInfoRunnable implements Runnable
{
    final Audio69922 activity;
    final AudioItem track;

    TrackInfoRunnable(Audio69922 audiosService, AudioItem audioItem)
    {
        activity = audiosService;
        track = audioItem;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        Audio69922.access$4400(activity);
        Audio69922.access$5100(activity);
        // Every info field is reset, so no info from an earlier track is left in the dialog.
        activity.infoTitle = track.getTitle();
        activity.infoArtist = "";
        activity.infoAlbum = "";
        activity.infoGenre = "";
        activity.infoStatus = "";
        activity.infoDescription = track.getDescription();
        Audio69922.access$4800(activity);
        // This is set before showing. The dialog's cancel and dismiss listeners clear it.
        activity.infoDialogShown = true;
        activity.showDialog(2);
    }
}
