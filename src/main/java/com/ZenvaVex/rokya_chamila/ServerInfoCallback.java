/*
 * Receives server metadata for an audio item and turns it into track-info text on Audio69927. It
 * closes dialog 3 and clears the activity's track-info state. It then builds the title and a
 * multi-line server status block from the result, or falls back to the item's own title and an
 * empty block. Finally it opens dialog 2 to show the text.
 */
package com.ZenvaVex.rokya_chamila;

final class ServerInfoCallback implements MetadataListener
{
    final AudioItem item;
    final Audio69927 audio;

    ServerInfoCallback(Audio69927 activity, AudioItem audioItem)
    {
        audio = activity;
        item = audioItem;
    }

    @Override
    public final void onMetadataResult(MetadataInfo info)
    {
        audio.removeDialog(3);
        Audio69927.resetTrackInfo(audio);
        // A null result and the shared MetadataInfo.empty() instance both take the fallback
        // branch. The empty check compares references.
        if (info != null && info != MetadataInfo.empty())
        {
            String separator = System.getProperty("line.separator");
            if (info.getSongTitle().length() > 0)
            {
                // Example: an item titled "Radio" with song "Tune" gives "Radio", two line
                // separators, then "Tune", leaving a blank line between them.
                audio.trackInfoTitle = (new StringBuilder()).append(item.getTitle()).append(separator).append(separator).append(info.getSongTitle()).toString();
            } else
            {
                audio.trackInfoTitle = item.getTitle();
            }
            StringBuilder builder = new StringBuilder();
            String status;
            // Any non-zero status counts as online, and only 0 reads as offline.
            if (info.getStatus() != 0)
            {
                status = audio.getString(R.string.metadata_status_online);
            } else
            {
                status = audio.getString(R.string.metadata_status_offline);
            }
            // Five lines joined by the platform line separator: status, current and unique
            // listeners, peak listeners, max listeners, and bitrate. Each line is filled in from a
            // string resource.
            audio.trackInfoShoutcast = builder.append(status).append(separator).append(audio.getString(R.string.metadata_current_listeners, new Object[] {
                Integer.valueOf(info.getCurrentListeners()), Integer.valueOf(info.getUniqueListeners())
            })).append(separator).append(audio.getString(R.string.metadata_peak_listeners, new Object[] {
                Integer.valueOf(info.getPeakListeners())
            })).append(separator).append(audio.getString(R.string.metadata_max_listeners, new Object[] {
                Integer.valueOf(info.getMaxListeners())
            })).append(separator).append(audio.getString(R.string.metadata_bitrate, new Object[] {
                Integer.valueOf(info.getBitrate())
            })).toString();
        } else
        {
            audio.trackInfoTitle = item.getTitle();
            audio.trackInfoShoutcast = "";
        }
        // These fields are cleared on both branches, because server metadata carries no album,
        // artist or year.
        audio.trackInfoAlbum = "";
        audio.trackInfoArtist = "";
        audio.trackInfoYear = "";
        audio.trackInfoDescription = item.getDescription();
        Audio69927.resetTrackInfoScroll(audio);
        // showingTrackInfo is set before dialog 2 opens, so the dialog sees finished data.
        audio.showingTrackInfo = true;
        Audio69927.clearTrackInfoRequest(audio);
        audio.showDialog(2);
    }
}
