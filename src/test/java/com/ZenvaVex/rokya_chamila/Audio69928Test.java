package com.ZenvaVex.rokya_chamila;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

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
}
