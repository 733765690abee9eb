/*
 * Handles the result of a stream metadata request for one track by rebuilding the track info
 * fields held on the Audio69925 activity and then opening the track info dialog. With usable
 * metadata, the stream's current song is appended to the title and a second text block lists live
 * status, listener counts and bitrate. Without it, only the track title and description are
 * filled. Every field is written before showDialog(2), so the dialog reads completed values.
 */
package com.ZenvaVex.rokya_chamila;

// Fills the track info dialog fields from the received stream metadata and shows the dialog
final class StreamMetadataCallback implements MetadataListener
{
    /**
     * Activity whose track info fields this callback overwrites; the track supplies the title and
     * description.
     */
    final Audio69925 activity;
    final AudioItem track;

    StreamMetadataCallback(Audio69925 activity, AudioItem track)
    {
        this.activity = activity;
        this.track = track;
    }

    @Override
    public final void onMetadataResult(MetadataInfo info)
    {
        activity.removeDialog(3);
        // Runs before any field is assigned, so whatever it resets cannot undo the values set
        // below.
        Audio69925.resetTrackInfo(activity);
        // Both null and the value returned by MetadataInfo.empty(), compared by reference, take
        // the else branch.
        if ((info != null) && (info != MetadataInfo.empty()))
        {
            String lineSeparator = System.getProperty("line.separator");

            // Append the stream's song title when there is one
            if (info.getSongTitle().length() > 0)
            {
                // Two separators leave a blank line: a track titled A with song B gives A, an
                // empty line, then B.
                activity.trackInfoTitle = track.getTitle() + lineSeparator + lineSeparator + info.getSongTitle();
            } else
            {
                activity.trackInfoTitle = track.getTitle();
            }

            StringBuilder buffer = new StringBuilder();
            String liveStatus;
            // Any non-zero status counts as online; only 0 gives offline.
            if (info.getStatus() != 0)
            {
                liveStatus = activity.getString(R.string.metadata_status_online);
            } else
            {
                liveStatus = activity.getString(R.string.metadata_status_offline);
            }

            // One line per metadata field
            buffer.append(liveStatus).append(lineSeparator).append(activity.getString(R.string.metadata_current_listeners, info.getCurrentListeners(), info.getUniqueListeners())).append(lineSeparator).append(activity.getString(R.string.metadata_peak_listeners, info.getPeakListeners())).append(lineSeparator).append(activity.getString(R.string.metadata_max_listeners, info.getMaxListeners())).append(lineSeparator).append(activity.getString(R.string.metadata_bitrate, info.getBitrate()));
            activity.trackInfoShoutcast = buffer.toString();
        } else
        {
            activity.trackInfoTitle = track.getTitle();
            activity.trackInfoShoutcast = "";
        }

        // Artist, album and year are cleared in both branches, since this result supplies none of
        // them.
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoDescription = track.getDescription();
        Audio69925.resetTrackInfoScroll(activity);
        activity.showingTrackInfo = true;
        Audio69925.clearTrackInfoRequest(activity);
        // Shown last, after the flag is set and the pending request is cleared.
        activity.showDialog(2);
    }
}
