package com.ZenvaVex.rokya_chamila;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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

    @Test
    public void listsItsTracks()
    {
        Audio69927 screen = open().get();
        ListView list = screen.getListView();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Tone One", rowTitle(list, 0));
        assertEquals("Tone Two", rowTitle(list, 1));
    }
}
