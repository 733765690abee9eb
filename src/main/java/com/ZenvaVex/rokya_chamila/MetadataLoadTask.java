/*
 * Reads tag metadata from an asset file descriptor on a background thread and hands the result to
 * a TrackInfoListener on the main thread. doInBackground passes the descriptor to extractMetadata,
 * which fills a StreamInfo through StreamInfoBuilder. onPostExecute delivers it unless the task
 * was cancelled, and onCancelled drops the listener so nothing arrives afterwards.
 */
package com.ZenvaVex.rokya_chamila;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

/**
 * The metadata load task class.
 */
public final class MetadataLoadTask extends AsyncTask implements BackgroundTask
{

    private TrackInfoListener listener;

    public MetadataLoadTask(TrackInfoListener listener)
    {
        this.listener = listener;
    }

    /**
     * Only afds[0] is read, and any extra descriptors are ignored. A null descriptor skips the
     * retriever and returns StreamInfo.empty().
     */
    private static StreamInfo extractMetadata(AssetFileDescriptor... afds)
    {
        try
        {
            if (afds[0] != null)
            {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try
                {
                    AssetFileDescriptor afd = afds[0];

                    retriever.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());

                    String title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
                    // Artist falls back to album artist. A file tagged only with album artist "X"
                    // gets artist "X". Any of these values may still be null and is passed to the
                    // builder as it is.
                    String artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null
                            ? retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST)
                            : retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST);
                    String album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
                    String year = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR);
                    String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    String genre = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE);

                    return new StreamInfoBuilder()
                            .setTitle(title)
                            .setArtist(artist)
                            .setAlbum(album)
                            .setYear(year)
                            .setDuration(duration)
                            .setGenre(genre)
                            .build();
                }
                catch (IllegalArgumentException e)
                {
                    // IllegalArgumentException must be caught before RuntimeException because it
                    // is a subclass. In the other order the second catch would not compile. After
                    // either catch, execution falls through to the empty result.
                    e.printStackTrace();
                }
                catch (RuntimeException e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    // Runs on success as well, so the retriever is released before the built
                    // StreamInfo is returned.
                    retriever.release();
                }
            }

            return StreamInfo.empty();
        }
        catch (Throwable t)
        {
            // release() may declare a checked exception; pass it on unchanged
            throw sneakyThrow(t);
        }
    }

    /**
     * The cast to T is erased, so t is rethrown unchanged with no checked-exception declaration.
     * The RuntimeException return type lets callers write "throw sneakyThrow(t)" so the compiler
     * sees that path end.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T
    {
        throw (T) t;
    }

    /**
     * As a raw AsyncTask, execute(descriptor) hands in an Object[], so the descriptor is cast
     * rather than the array.
     */
    @Override
    protected final Object doInBackground(Object[] params)
    {
        return extractMetadata((AssetFileDescriptor) params[0]);
    }

    /**
     * A task cancelled after finishing still reaches here, so the isCancelled check stops
     * delivery.
     */
    protected final void onPostExecute(Object res)
    {
        StreamInfo info = (StreamInfo) res;

        if (!isCancelled() && (listener != null))
        {
            listener.onTrackInfoReady(info);
        }
    }

    /**
     * Clearing the listener also makes any later onPostExecute skip delivery.
     */
    protected final void onCancelled()
    {
        listener = null;
    }
}
