/*
 * Drives the set-ringtone service one request at a time under Robolectric. setUp builds a
 * two-track playlist, and request packs an item, its folder and a ringtone type into an intent. It
 * then runs the service synchronously and returns the last broadcast sent, whose action and extras
 * the test checks.
 */
package com.ZenvaVex.rokya_chamila;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.RingtoneManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Set-ringtone requests as the screens send them, against Robolectric's media store. */
@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest
{
    private final Application app = RuntimeEnvironment.getApplication();
    private Playlist playlist;

    @Before
    public void setUp()
    {
        String[] files = { "tone_2.wav", "missing.wav" };
        String[] types = { "ASSET", "ASSET" };
        playlist = new PlaylistBuilder("Audio69927/playlist_69927", "Tones").addTracks(files, files, files, types).build();
    }

    /**
     * handleIntent runs the work on this thread, so the broadcast exists on return; the newest
     * broadcast is taken because the shadow keeps all sent, and an empty list makes get(-1) throw.
     */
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
    public void anItemThatCannotBeReadEndsInError()
    {
        // Index 1 is missing.wav, the track this test expects the service to fail on.
        Intent result = request(1, RingtoneManager.TYPE_ALARM);
        assertEquals("com.sampledev.rokya_chamila.SetRingtoneService.ERROR", result.getAction());
        assertNotNull(result.getStringExtra("com.sampledev.rokya_chamila.extra.ERROR_MESSAGE"));
    }
}
