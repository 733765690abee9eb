/*
 * Drives Audio69927_PlaylistManager by building it as a Robolectric service and calling
 * onHandleIntent on the test thread, so its broadcasts, saved status and playlist file are all in
 * place when the call returns. Results are read back three ways: the last broadcast of a given
 * name from the shadow application, readStatus, and the JSON file in the app's files directory.
 * The current playlist is static and shared between every manager instance and the test. It is set
 * before an EXPAND and cleared before a LOAD so that what is loaded can only come from the file.
 */
package com.ZenvaVex.rokya_chamila;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.util.List;

/** Audio69927_PlaylistManager answering its own intents (the worker part is run in place). */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest
{
    /**
     * Action and broadcast names are this prefix plus "action." or "broadcast." and the name, for
     * example MANAGER + "action.EXPAND".
     */
    private static final String MANAGER = "com.sampledev.rokya_chamila.Audio69927.PlaylistManager.";
    private static final String EXTRA = "com.sampledev.rokya_chamila.PlaylistManager.extra.";
    private static final String FILE = "Audio69927_playlist.json";

    private final Application app = RuntimeEnvironment.getApplication();

    private Intent intent(String action)
    {
        // Every intent names the same file, so a LOAD reads exactly what an earlier EXPAND saved.
        return new Intent(MANAGER + "action." + action, null, app, Audio69927_PlaylistManager.class)
                .putExtra(EXTRA + "FILENAME", FILE);
    }

    private Intent expandIntent()
    {
        // EXPAND gets the resource ids of four parallel arrays (files, titles, descriptions,
        // types). The save flag is what makes it also write the file and send PLAYLIST_SAVED.
        return intent("EXPAND")
                .putExtra(EXTRA + "FILES_RES_ID", R.array.Audio69927_track_files)
                .putExtra(EXTRA + "TITLES_RES_ID", R.array.Audio69927_track_titles)
                .putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.Audio69927_track_descriptions)
                .putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.Audio69927_track_types)
                .putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true);
    }

    private Audio69927_PlaylistManager handle(Audio69927_PlaylistManager manager, Intent intent)
    {
        // A null manager means a fresh service for this one intent. The cancel test passes its own
        // instance so the CANCEL and the EXPAND reach the same object.
        if (manager == null)
            manager = Robolectric.buildService(Audio69927_PlaylistManager.class, intent).create().get();
        manager.onHandleIntent(intent);
        return manager;
    }

    private Intent lastBroadcast(String name)
    {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Searches newest first, so when a name was broadcast twice in one test the latest wins.
        // In the stale test, the second NOT_LOADED, carrying STALE, is the one found.
        for (int i = sent.size() - 1; i >= 0; i--)
            if ((MANAGER + "broadcast." + name).equals(sent.get(i).getAction()))
                return sent.get(i);
        throw new AssertionError("no " + name + " broadcast");
    }

    private static Playlist template()
    {
        // Only name, source and owner are set and no tracks; EXPAND fills the tracks in from the
        // resource arrays.
        return new PlaylistBuilder(RuntimeEnvironment.getApplication())
                .setName("Audio69927/playlist_492302_503402_69927")
                .setSource(PlaylistSource.AUTOMATIC)
                .setOwner("com.ZenvaVex.rokya_chamila.Audio69927")
                .build();
    }

    @Test
    public void expandSavesAFileThatLoadsBackTheSameTracks()
    {
        Audio69927_PlaylistManager.setCurrentPlaylist(template());
        handle(null, expandIntent());

        assertEquals("Audio69927/playlist_492302_503402_69927", lastBroadcast("PLAYLIST_EXPANDED").getStringExtra(EXTRA + "PLAYLIST_ID"));
        lastBroadcast("PLAYLIST_SAVED");
        assertEquals(PlaylistStatus.SAVED, Audio69927_PlaylistManager.readStatus(app));
        assertTrue(new File(app.getFilesDir(), FILE).isFile());
        Playlist expanded = Audio69927_PlaylistManager.getCurrentPlaylist();

        // Without this, a LOAD that failed to read the file would still leave the expanded
        // playlist in place, and the assertions after it would pass.
        Audio69927_PlaylistManager.setCurrentPlaylist(null);
        handle(null, intent("LOAD"));

        assertEquals(FILE, lastBroadcast("PLAYLIST_LOADED").getStringExtra(EXTRA + "FILENAME"));
        // After a load the status is FRESH rather than SAVED, even though the same file was just
        // written.
        assertEquals(PlaylistStatus.FRESH, Audio69927_PlaylistManager.readStatus(app));
        Playlist loaded = Audio69927_PlaylistManager.getCurrentPlaylist();
        assertTrue(loaded.matches(expanded));
        assertEquals(2, loaded.size());
        for (int i = 0; i < 2; i++)
            assertTrue(AudioItem.isSame(expanded.getItem(i), loaded.getItem(i)));
        assertEquals("tone_1.wav", loaded.getItem(0).getUri());
        // The folder and owner survive the round trip; the folder equals the part of the
        // template's name before the slash.
        assertEquals("Audio69927", loaded.getFolder());
        assertEquals("com.ZenvaVex.rokya_chamila.Audio69927", loaded.getOwner());
    }

    @Test
    public void staleOrMissingFileIsNotLoaded() throws Exception
    {
        // No file has been written yet in this test, so the first LOAD reports NOT_FOUND.
        handle(null, intent("LOAD"));
        assertEquals("NOT_FOUND", lastBroadcast("PLAYLIST_NOT_LOADED").getStringExtra(EXTRA + "STATUS"));

        // 2 × 24 × 60 × 60 × 1000 = 172,800,000 ms, a timestamp two days in the past.
        long twoDaysAgo = System.currentTimeMillis() - 2L * 24 * 60 * 60 * 1000;
        OutputStream out = app.openFileOutput(FILE, 0);
        // A minimal well-formed file with an empty track list: the only thing that makes it fail
        // to load is its old timestamp.
        out.write(("{\"timestamp\":" + twoDaysAgo + ",\"id\":\"Audio69927/old\",\"tracks\":[]}").getBytes("UTF-8"));
        out.close();
        handle(null, intent("LOAD"));

        assertEquals("STALE", lastBroadcast("PLAYLIST_NOT_LOADED").getStringExtra(EXTRA + "STATUS"));
        assertEquals(PlaylistStatus.STALE, Audio69927_PlaylistManager.readStatus(app));
    }

    @Test
    public void cancelStopsTheExpansion()
    {
        Playlist template = template();
        Audio69927_PlaylistManager.setCurrentPlaylist(template);
        Intent cancel = intent("CANCEL");
        // The cancel goes through onStartCommand, not onHandleIntent, so it reaches the instance
        // before the expansion is handled on it.
        Audio69927_PlaylistManager manager = Robolectric.buildService(Audio69927_PlaylistManager.class, cancel).create().get();
        manager.onStartCommand(cancel, 0, 1);
        handle(manager, expandIntent());

        assertEquals("CANCELLED_EXPANDING", lastBroadcast("ERROR").getStringExtra(EXTRA + "STATUS"));
        assertEquals(PlaylistStatus.CANCELLED_EXPANDING, Audio69927_PlaylistManager.readStatus(app));
        // A cancelled expansion leaves the very same template object current and writes no file.
        assertSame(template, Audio69927_PlaylistManager.getCurrentPlaylist());
        assertTrue(!new File(app.getFilesDir(), FILE).exists());
    }
}
