package com.ZenvaVex.rokya_chamila;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class Audio69928Test
{
    private Application app;
    private AudioService service;

    @Before
    public void setUp()
    {
        app = RuntimeEnvironment.getApplication();
        // The device's part: every track the player is given plays for 3 s.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        service = Robolectric.buildService(AudioService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class), service.onBind(null));
    }

    private void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the screen as the user does: its row in the launcher. */
    private Audio69928 open()
    {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        main.getListView().performItemClick(null, 3, 3);
        idle();
        Intent intent = shadowOf(app).getNextStartedActivity();
        Audio69928 screen = Robolectric.buildActivity(Audio69928.class, intent).setup().visible().get();
        idle();
        return screen;
    }

    /** The system's part: hands the intents the screen started to the playback service. */
    private void deliver()
    {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null)
        {
            if (AudioService.class.getName().equals(intent.getComponent().getClassName()))
                service.onStartCommand(intent, 0, 1);
        }
        idle();
    }

    private void tap(Audio69928 screen, int id)
    {
        screen.findViewById(id).performClick();
        deliver();
    }

    private String text(Audio69928 screen, int id)
    {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private String rowTitle(Audio69928 screen, int position)
    {
        ListView list = screen.getListView();
        return ((TextView) list.getChildAt(position).findViewById(R.id.row_title)).getText().toString();
    }

    @Test
    public void itsTracksAreListed()
    {
        Audio69928 screen = open();
        assertEquals(2, screen.getListView().getCount());
        assertEquals("Tone One", rowTitle(screen, 0));
        assertEquals("Tone Two", rowTitle(screen, 1));
    }

    @Test
    public void tappingARowPlaysItWithTheControls()
    {
        Audio69928 screen = open();
        SeekBar seekBar = (SeekBar) screen.findViewById(R.id.seekbar);

        screen.getListView().performItemClick(screen.getListView().getChildAt(1), 1, 1);
        deliver();
        assertEquals("Tone Two", text(screen, R.id.track_title));
        assertEquals(PlayerState.Playing, service.getPlayerState());
        assertEquals(3000, seekBar.getMax());
        assertEquals("0:03", text(screen, R.id.time_total));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(seekBar.getProgress() >= 1000);
        assertEquals("0:01", text(screen, R.id.time_current));

        // dragging the bar seeks
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 2000, true);
        idle();
        assertEquals(2000, service.getPosition());
        assertEquals("0:02", text(screen, R.id.time_current));

        tap(screen, R.id.pause);
        assertEquals(PlayerState.Paused, service.getPlayerState());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
        tap(screen, R.id.play);
        assertEquals(PlayerState.Playing, service.getPlayerState());
        assertTrue(service.getPosition() >= 2000);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());

        tap(screen, R.id.prev);
        assertEquals("Tone One", text(screen, R.id.track_title));
        tap(screen, R.id.next);
        assertEquals("Tone Two", text(screen, R.id.track_title));

        shadowOf(screen).clickMenuItem(R.id.stop);
        deliver();
        assertEquals(PlayerState.Stopped, service.getPlayerState());
        assertEquals("0:00", text(screen, R.id.time_current));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
    }
}
