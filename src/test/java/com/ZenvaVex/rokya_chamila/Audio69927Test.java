package com.ZenvaVex.rokya_chamila;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.os.Environment;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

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
        return ((TextView) list.getChildAt(position).findViewById(R.id.row_title)).getText().toString();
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

    /** Long-presses the row and picks the context menu item with that text. */
    private void longPress(Audio69927 screen, int position, int itemText)
    {
        screen.getListView().getChildAt(position).performLongClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        ListAdapter items = menu.getListView().getAdapter();
        String wanted = screen.getString(itemText);
        int index = 0;
        while (!wanted.contentEquals(((MenuItem) items.getItem(index)).getTitle()))
        {
            index++;
        }
        shadowOf(menu).clickOnItem(index);
        idle();
    }

    private static String text(Dialog dialog, int id)
    {
        return ((TextView) dialog.findViewById(id)).getText().toString();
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
        assertEquals(2, list.getCount());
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
        // The time blinks while paused
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        boolean timeShown = shown(screen, R.id.time_current);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(timeShown != shown(screen, R.id.time_current));
        tap(screen, R.id.play);
        assertEquals(PlayerState.Playing, service.getPlayerState());
        assertTrue(service.getPosition() >= pausedAt);
        assertTrue(shown(screen, R.id.time_current));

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

    @Test
    public void shuffleAndRepeatStaySetWhenTheScreenOpensAgain()
    {
        ActivityController<Audio69927> first = open();
        Audio69927 screen = first.get();
        tap(screen, R.id.indicator_shuffle_box);
        shadowOf(screen).clickMenuItem(R.id.repeat_mode_all);
        assertEquals(PlayMode.SHUFFLE, service.getPlayMode());
        assertEquals(RepeatMode.ALL_TRACKS, service.getRepeatMode());
        first.pause().stop().destroy();

        Audio69927 again = open().get();
        assertEquals(PlayMode.SHUFFLE, again.playlist.getPlayMode());
        assertEquals(RepeatMode.ALL_TRACKS, again.playlist.getRepeatMode());
        assertEquals(R.drawable.ic_indicator_shuffle_on, indicator(again, R.id.indicator_shuffle));
        assertEquals(R.drawable.ic_indicator_repeat_all, indicator(again, R.id.indicator_repeat));
    }

    private static int indicator(Activity screen, int id)
    {
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void trackInfoShowsTheTrackWithTheTagsOfItsFile() throws Exception
    {
        // Robolectric's own key reads FileDescriptor's private field; the offset tells the tracks apart.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        AssetFileDescriptor afd = app.getAssets().openFd("Audio69927/tone_1.wav");
        DataSource file = DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        ShadowMediaMetadataRetriever.addMetadata(file, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Test Artist");
        ShadowMediaMetadataRetriever.addMetadata(file, MediaMetadataRetriever.METADATA_KEY_YEAR, "2016");
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Audio69927 screen = open().get();

        longPress(screen, 0, R.string.audio_context_menu_track_info);
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        assertEquals("Tone One", text(info, R.id.title_text));
        assertEquals("Test Artist", text(info, R.id.artist_text));
        assertEquals("2016", text(info, R.id.year_text));
        assertEquals(View.GONE, info.findViewById(R.id.album_text).getVisibility());
        assertEquals("A one-second test tone", text(info, R.id.description_text));
    }

    @After
    public void resetDataSources()
    {
        DataSource.reset();
    }

    @Test
    public void aTrackWhoseFileCannotBeOpenedShowsItsOwnTitleAndDescription()
    {
        Audio69927 screen = open().get();
        screen.playlist = new PlaylistBuilder("Audio69927/playlist_492302_503402_69927", "Tones")
                .addTracks(new String[] { "missing.wav" }, new String[] { "Lost Tone" },
                        new String[] { "Its file is gone" }, new String[] { "ASSET" }).build();
        screen.refreshList(screen.getListView());
        idle();

        longPress(screen, 0, R.string.audio_context_menu_track_info);
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        assertEquals("Lost Tone", text(info, R.id.title_text));
        assertEquals("Its file is gone", text(info, R.id.description_text));
        assertEquals(View.GONE, info.findViewById(R.id.artist_text).getVisibility());
    }

    @Test
    public void ringtoneNotificationAndAlarmSoundAreSet()
    {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Audio69927 screen = open().get();
        deliver();
        int[] items = { R.string.audio_context_menu_ringtone, R.string.audio_context_menu_notification_sound, R.string.audio_context_menu_alarm_sound };
        for (int item : items)
        {
            longPress(screen, 1, item);
            Intent request = shadowOf(app).getNextStartedService();
            Robolectric.buildIntentService(SetRingtoneService.class, request).create().handleIntent();
        }
        for (int type : new int[] { RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM })
        {
            assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(app, type));
        }
    }

    @Test
    public void shareSendsListeningTo()
    {
        Audio69927 screen = open().get();
        longPress(screen, 1, R.string.audio_context_menu_share);
        Intent shared = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals("Listening to Tone Two", shared.getStringExtra(Intent.EXTRA_TEXT));

        ListView list = screen.getListView();
        list.performItemClick(list.getChildAt(0), 0, 0);
        deliver();
        shadowOf(screen).clickMenuItem(R.id.share);
        assertEquals("Listening to Tone One", shadowOf(app).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void theMenusAboutOpensTheDialog()
    {
        Audio69927 screen = open().get();
        shadowOf(screen).clickMenuItem(R.id.about);
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        assertEquals(screen.getString(R.string.about_dialog_title, screen.getString(R.string.app_name)),
                shadowOf((AlertDialog) about).getTitle().toString());
    }
}
