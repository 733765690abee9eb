package com.ZenvaVex.rokya_chamila;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Audio69927 opened from the launcher, with AudioService bound and fed the intents the screen
 * starts.
 */
@RunWith(RobolectricTestRunner.class)
public class Audio69927Test
{
    private Application app;
    private AudioService service;

    @Before
    public void bindTheService()
    {
        app = RuntimeEnvironment.getApplication();
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        service = Robolectric.buildService(AudioService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class), service.onBind(null));
    }

    /** Opens the screen the way the launcher's row does. */
    private ActivityController<Audio69927> open()
    {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        main.getListView().performItemClick(null, 2, 2);
        idle();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Audio69927.class.getName(), intent.getComponent().getClassName());
        ActivityController<Audio69927> controller = Robolectric.buildActivity(Audio69927.class, intent).setup();
        idle();
        return controller;
    }

    private void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String rowTitle(ListView list, int position)
    {
        return ((AudioItem) list.getAdapter().getItem(position)).getTitle();
    }

    /** Hands the service the intents the screen started, as the system would. */
    private void deliver()
    {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null)
        {
            if (intent.getComponent().getClassName().equals(AudioService.class.getName()))
            {
                service.onStartCommand(intent, 0, 1);
            }
        }
        idle();
    }

    private static String text(Activity screen, int id)
    {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static boolean shown(Activity screen, int id)
    {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private void tap(Activity screen, int id)
    {
        screen.findViewById(id).performClick();
        deliver();
    }

    @Test
    public void listsItsTracks()
    {
        Audio69927 screen = open().get();
        ListView list = screen.getListView();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Tone One", rowTitle(list, 0));
        assertEquals("Tone Two", rowTitle(list, 1));
    }

    @Test
    public void aTappedRowPlaysAndTheControlsDriveIt()
    {
        Audio69927 screen = open().get();
        ListView list = screen.getListView();
        list.performItemClick(list.getChildAt(0), 0, 0);
        deliver();
        assertEquals(PlayerState.Playing, service.getPlayerState());
        assertEquals("Tone One", text(screen, R.id.track_title));
        assertEquals("0:03", text(screen, R.id.time_total));
        assertTrue(shown(screen, R.id.pause));

        // The seek bar and the time follow the player once a second
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        SeekBar seekBar = (SeekBar) screen.findViewById(R.id.seekbar);
        assertTrue(seekBar.getProgress() >= 2000);
        assertEquals("0:02", text(screen, R.id.time_current));

        tap(screen, R.id.pause);
        int pausedAt = service.getPosition();
        assertEquals(PlayerState.Paused, service.getPlayerState());
        assertTrue(shown(screen, R.id.play));
        tap(screen, R.id.play);
        assertEquals(PlayerState.Playing, service.getPlayerState());
        assertTrue(service.getPosition() >= pausedAt);

        // Dragging the thumb
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 500, true);
        idle();
        assertTrue(service.getPosition() < 1000);
        assertEquals("0:00", text(screen, R.id.time_current));

        tap(screen, R.id.next);
        assertEquals("Tone Two", text(screen, R.id.track_title));
        tap(screen, R.id.prev);
        assertEquals("Tone One", text(screen, R.id.track_title));

        shadowOf(screen).clickMenuItem(R.id.stop);
        deliver();
        assertEquals(PlayerState.Stopped, service.getPlayerState());
        assertTrue(shown(screen, R.id.play));
    }
}
