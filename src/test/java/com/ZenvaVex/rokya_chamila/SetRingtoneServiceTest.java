package com.ZenvaVex.rokya_chamila;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;

/** Set-ringtone requests as the screens send them. */
@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest
{
    /** The device's media store: keeps the inserted row and reports an audio type. */
    public static class MediaStoreStandIn extends ContentProvider
    {
        ContentValues inserted;

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return "audio/x-wav"; }
        @Override public Uri insert(Uri uri, ContentValues values) { inserted = values; return ContentUris.withAppendedId(uri, 7); }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private MediaStoreStandIn mediaStore;
    private Playlist playlist;

    @Before
    public void setUp()
    {
        mediaStore = Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        // RingtoneManager asks for the type with the user id in the authority
        ShadowContentResolver.registerProviderInternal("0@media", mediaStore);
        String[] files = { "tone_2.wav", "missing.wav" };
        String[] types = { "ASSET", "ASSET" };
        playlist = new PlaylistBuilder("Audio69927/playlist_69927", "Tones").addTracks(files, files, files, types).build();
    }

    private Intent request(int index, int type)
    {
        Intent intent = new Intent(app, SetRingtoneService.class);
        intent.putExtra("com.sampledev.rokya_chamila.SetRingtoneService.AUDIO_ITEM", playlist.getItem(index));
        intent.putExtra("com.sampledev.rokya_chamila.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
        intent.putExtra("com.sampledev.rokya_chamila.SetRingtoneService.RINGTONE_TYPE", type);
        Robolectric.buildIntentService(SetRingtoneService.class, intent).create().handleIntent();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }

    @Test
    public void theCopiedTrackBecomesTheDefaultNotificationSound() throws Exception
    {
        Intent result = request(0, RingtoneManager.TYPE_NOTIFICATION);
        assertEquals("com.sampledev.rokya_chamila.SetRingtoneService.RINGTONE_SET", result.getAction());

        File copy = new File(mediaStore.inserted.getAsString(MediaStore.MediaColumns.DATA));
        assertTrue(mediaStore.inserted.getAsBoolean(MediaStore.Audio.AudioColumns.IS_NOTIFICATION));
        try (InputStream asset = app.getAssets().open("Audio69927/tone_2.wav")) {
            assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(copy.toPath()));
        }
        assertEquals(Uri.parse("content://media/external/audio/media/7"),
                RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION));
    }

    @Test
    public void anItemThatCannotBeReadEndsInError()
    {
        Intent result = request(1, RingtoneManager.TYPE_ALARM);
        assertEquals("com.sampledev.rokya_chamila.SetRingtoneService.ERROR", result.getAction());
        assertNotNull(result.getStringExtra("com.sampledev.rokya_chamila.extra.ERROR_MESSAGE"));
    }
}
