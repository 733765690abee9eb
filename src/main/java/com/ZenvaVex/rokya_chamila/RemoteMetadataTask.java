/*
 * Runs a MediaMetadataRetriever on a background thread for the URI given to execute, gathers
 * title, artist, album, year, duration and genre into a StreamInfo, and hands it to the listener
 * on the main thread. Cancelling drops the listener, so a late result goes nowhere.
 */
package com.ZenvaVex.rokya_chamila;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.HashMap;

/**
 * Reads the tags of a track that is not bundled, from its URI. A read that fails gives
 * StreamInfo.empty().
 */
final class RemoteMetadataTask extends AsyncTask<String, Void, StreamInfo> implements TrackInfoTask
{
    private TrackInfoListener listener;

    RemoteMetadataTask(TrackInfoListener listener)
    {
        this.listener = listener;
    }

    @Override
    protected StreamInfo doInBackground(String... params)
    {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try
        {
            // Only params[0] is read; an empty header map goes with the request.
            retriever.setDataSource(params[0], new HashMap<String, String>());

            // As for bundled tracks, the album-artist tag stands in for a missing artist tag.
            String artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            if (artist == null)
            {
                artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST);
            }
            return new StreamInfoBuilder()
                    .setTitle(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
                    .setArtist(artist)
                    .setAlbum(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
                    .setYear(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
                    .setDuration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
                    .setGenre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE))
                    .build();
        }
        catch (RuntimeException e)
        {
            // A bad or unreadable source throws a RuntimeException here, and the listener still
            // gets the empty StreamInfo.
            e.printStackTrace();
            return StreamInfo.empty();
        }
        finally
        {
            try
            {
                // Runs on success and failure alike, so the retriever's resources are freed either
                // way.
                retriever.release();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * A cancelled task never delivers.
     */
    @Override
    protected void onPostExecute(StreamInfo info)
    {
        if (!isCancelled() && (listener != null))
        {
            listener.onTrackInfoReady(info);
        }
    }

    @Override
    protected void onCancelled()
    {
        // Drops the reference so the background work, which may still be running, no longer holds
        // the listener.
        listener = null;
    }
}
