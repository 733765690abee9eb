/*
 * Runs MetadataLoadTask on a bundled asset whose tags are planted in ShadowMediaMetadataRetriever,
 * then checks what reaches the listener. Planted tags are keyed by data source, so
 * keyDataSourcesByOffset keys a descriptor by its offset alone, and resetDataSources removes that
 * transform after each case. load waits on get() for the background work, then idles the main
 * looper so the result is delivered into delivered.
 */
package com.ZenvaVex.rokya_chamila;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MetadataLoadTaskTest
{
    /**
     * A one-element array lets the listener lambda store its result from inside.
     */
    private final StreamInfo[] delivered = new StreamInfo[1];

    // Robolectric's own key reads FileDescriptor's private field, which Java 17 does not open;
    // the offset tells the bundled tracks apart.
    @Before
    public void keyDataSourcesByOffset()
    {
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
    }

    @After
    public void resetDataSources()
    {
        DataSource.reset();
    }

    /** Runs the task on the bundled track as the screens do and returns what reached the listener. */
    private StreamInfo load(String asset, String artist, String albumArtist) throws Exception
    {
        AssetFileDescriptor afd = RuntimeEnvironment.getApplication().getAssets().openFd(asset);
        // Passed through the offset transform, this source is keyed "asset@" plus the asset's
        // offset, the same key its descriptor gets.
        DataSource source = DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_TITLE, "Tone");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Tones");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, "2016");
        // A null artist leaves that tag unset, so only the album artist names a performer.
        if (artist != null)
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, artist);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST, albumArtist);

        MetadataLoadTask task = new MetadataLoadTask(info -> delivered[0] = info);
        task.execute(afd);
        // Blocks until the background work ends; delivery still waits for the looper to be idled.
        task.get();
        shadowOf(Looper.getMainLooper()).idle();
        return delivered[0];
    }

    @Test
    public void albumArtistStandsInForAMissingArtist() throws Exception
    {
        // No artist and album artist "Band": the listener reads "Band" as the artist.
        assertEquals("Band", load("Audio69926/tone_2.wav", null, "Band").getArtist());
    }
}
