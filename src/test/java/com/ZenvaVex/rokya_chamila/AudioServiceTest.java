/*
 * Starts AudioService with a START intent, binds through ServiceBinder to reach the instance, and
 * gives it a playlist built from the Audio69925 resource arrays, playing sequentially with repeat
 * off. Each case sends the play, next or stop action the service names, with a track index, then
 * idles the main looper so the outcome is visible. Every source reports a 3000 ms length, so
 * idling 3100 ms plays a track to its end.
 */
package com.ZenvaVex.rokya_chamila;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.List;

/** The playback service driven through the intents the screens send. */
@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest
{
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<AudioService> controller;
    private AudioService service;

    @Before
    public void bindWithTheScreensPlaylist()
    {
        // Every data source gets a 3000 ms length and a preparation delay of 0 ms.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        Intent start = new Intent("com.sampledev.rokya_chamila.audio.action.START", null, app, AudioService.class);
        start.putExtra("com.sampledev.rokya_chamila.extra.PLAYER_TYPE", 0);
        controller = Robolectric.buildService(AudioService.class, start).create();
        // onBind returns the ServiceBinder, which holds a plain Service, hence the cast back to
        // AudioService.
        service = (AudioService) ((ServiceBinder) controller.get().onBind(start)).getService();
        service.setPlaylist(new PlaylistBuilder(app).setName("Audio69925/playlist_492302_503402_69925")
                .setTracks(app, R.array.Audio69925_track_files, R.array.Audio69925_track_titles,
                        R.array.Audio69925_track_descriptions, R.array.Audio69925_track_types)
                .setSource(PlaylistSource.AUTOMATIC).setPlayMode(PlayMode.SEQUENTIAL)
                .setRepeatMode(RepeatMode.OFF).setOwner("com.ZenvaVex.rokya_chamila.Audio69925").build());
        service.applyPlaylist();
    }

    private void send(String action, int trackIndex)
    {
        Intent intent = new Intent(action, null, app, AudioService.class);
        intent.putExtra("com.sampledev.rokya_chamila.extra.TRACK_INDEX", trackIndex);
        // The controller delivers the intent with flags 0 and start id 1.
        controller.withIntent(intent).startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String lastBroadcast(String action, String extra)
    {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Searches from the newest, so the latest broadcast of the action wins; null when none was
        // sent.
        for (int i = sent.size() - 1; i >= 0; i--)
            if (action.equals(sent.get(i).getAction()))
                return sent.get(i).getStringExtra(extra);
        return null;
    }

    @Test
    public void nextAtTheLastTrackStopsWithRepeatOffAndWrapsWithRepeatAll()
    {
        // Index 1 is the last track here: with repeat off, next stops, and with repeat all it
        // wraps to 0.
        send(service.getPlayAction(), 1);
        send(service.getNextAction(), 0);
        assertEquals(PlayerState.Stopped, service.getPlayerState());

        service.setRepeatMode(RepeatMode.ALL_TRACKS);
        // Played again, since the first next left the player stopped.
        send(service.getPlayAction(), 1);
        send(service.getNextAction(), 0);
        assertEquals(PlayerState.Playing, service.getPlayerState());
        assertEquals(0, service.getPlaylist().getCurrentIndex());
        // The now-playing text shows the title of track 0 after the wrap.
        assertEquals("Tone One", service.getNowPlayingText());
    }

    @Test
    public void aTracksEndPlaysTheNextOne()
    {
        send(service.getPlayAction(), 0);
        // 3100 ms passes the 3000 ms length, so the track completes and sequential play moves on
        // to index 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertEquals(1, service.getPlaylist().getCurrentIndex());
        assertEquals(PlayerState.Playing, service.getPlayerState());
    }

    @Test
    public void stopEndsPlayback()
    {
        send(service.getPlayAction(), 0);
        send(service.getStopAction(), 0);
        assertEquals(PlayerState.Stopped, service.getPlayerState());
        assertEquals("Stopped", lastBroadcast("com.sampledev.rokya_chamila.broadcast.STATE_CHANGED", "com.sampledev.rokya_chamila.extra.STATE"));
        // the stopped track does not play on to its end and into the next one
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertEquals(PlayerState.Stopped, service.getPlayerState());
    }

    @Test
    public void aTrackThatCannotBeOpenedEndsStoppedWithAnError()
    {
        String[] files = { "missing.wav" };
        // One track whose file, title and description are all "missing.wav", read as an asset that
        // cannot be found.
        service.setPlaylist(new PlaylistBuilder("Audio69925/broken", "Broken").addTracks(files, files, files, new String[] { "ASSET" }).build());
        // The track cannot be opened, so the player ends stopped and an error message is
        // broadcast.
        send(service.getPlayAction(), 0);
        assertEquals(PlayerState.Stopped, service.getPlayerState());
        assertNotNull(lastBroadcast("com.sampledev.rokya_chamila.broadcast.ERROR", "com.sampledev.rokya_chamila.extra.ERROR_MESSAGE"));
    }
}
