package com.ZenvaVex.rokya_chamila;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.InputStream;
import java.time.Duration;
import java.util.List;

/** Audio69925 opened from the launcher, with the playback and ringtone services run in place. */
@RunWith(RobolectricTestRunner.class)
public class Audio69925Test
{
    private final Application app = RuntimeEnvironment.getApplication();
    private AudioService audio;

    @Before
    public void setUp()
    {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        // Robolectric's own key reads FileDescriptor's private field; the offset tells the tracks apart
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        audio = Robolectric.buildService(AudioService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class), audio.onBind(null));
    }

    @After
    public void tearDown()
    {
        DataSource.reset();
    }

    private static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Main → row "Audio 1" → the screen it starts. */
    private ActivityController<Audio69925> openController()
    {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        assertEquals("Audio 1", main.getListView().getItemAtPosition(0));
        main.getListView().performItemClick(null, 0, 0);
        idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Audio69925.class.getName(), started.getComponent().getClassName());
        ActivityController<Audio69925> controller = Robolectric.buildActivity(Audio69925.class, started).setup().visible();
        idle();
        return controller;
    }

    private Audio69925 open()
    {
        return openController().get();
    }

    /** Runs what the screen started: the playback service's actions and the ringtone service. */
    private void runServices()
    {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null)
        {
            String name = intent.getComponent().getClassName();
            if (name.equals(AudioService.class.getName()))
                audio.onStartCommand(intent, 0, 1);
            else if (name.equals(SetRingtoneService.class.getName()))
                Robolectric.buildService(SetRingtoneService.class, intent).create().get().onHandleIntent(intent);
        }
        idle();
    }

    private static String text(Audio69925 screen, int id)
    {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static boolean shown(Audio69925 screen, int id)
    {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static void click(Audio69925 screen, int id)
    {
        screen.findViewById(id).performClick();
    }

    /** Long-presses the row and picks the context menu entry with this title. */
    private void longPress(Audio69925 screen, int position, int titleRes)
    {
        ListView list = screen.getListView();
        list.showContextMenuForChild(list.getChildAt(position));
        idle();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = menu.getListView();
        String title = screen.getString(titleRes);
        for (int i = 0; i < items.getCount(); i++)
        {
            if (title.equals(items.getItemAtPosition(i).toString()))
            {
                items.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no context menu entry " + title);
    }

    private static void menu(Audio69925 screen, int id)
    {
        screen.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, id, 0);
        idle();
    }

    @Test
    public void listsItsTracks()
    {
        Audio69925 screen = open();
        ListView list = screen.getListView();
        assertEquals(2, list.getCount());
        assertEquals("Tone One", ((TextView) list.getChildAt(0).findViewById(R.id.row_title)).getText().toString());
        assertEquals("A one-and-a-half-second test tone", ((TextView) list.getChildAt(1).findViewById(R.id.row_description)).getText().toString());
    }

    @Test
    public void playsPausesResumesSkipsSeeksAndStops()
    {
        Audio69925 screen = open();
        ListView list = screen.getListView();
        list.performItemClick(list.getChildAt(0), 0, 0);
        runServices();
        assertTrue(audio.isPlaying());
        assertEquals("Tone One", text(screen, R.id.track_title));
        assertEquals("0:03", text(screen, R.id.time_total));
        assertTrue(shown(screen, R.id.pause));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        SeekBar seekBar = (SeekBar) screen.findViewById(R.id.seekbar);
        assertTrue(seekBar.getProgress() >= 1000);
        assertEquals("0:01", text(screen, R.id.time_current));

        click(screen, R.id.pause);
        runServices();
        assertTrue(audio.isPaused());
        assertTrue(shown(screen, R.id.play));
        View time = screen.findViewById(R.id.time_current);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        int first = time.getVisibility();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(first != time.getVisibility());

        click(screen, R.id.play);
        runServices();
        assertTrue(audio.isPlaying());
        assertTrue(audio.getPosition() >= 1000);
        assertEquals(View.VISIBLE, time.getVisibility());

        click(screen, R.id.next);
        runServices();
        assertEquals("Tone Two", text(screen, R.id.track_title));
        click(screen, R.id.prev);
        runServices();
        assertEquals("Tone One", text(screen, R.id.track_title));

        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 2000, true);
        idle();
        assertEquals(2000, audio.getPosition());
        assertEquals("0:02", text(screen, R.id.time_current));

        menu(screen, R.id.stop);
        runServices();
        assertTrue(audio.isStopped());
        assertEquals("0:00", text(screen, R.id.time_current));
        assertTrue(shown(screen, R.id.play));
    }

    @Test
    public void shuffleAndRepeatStaySetWhenTheScreenOpensAgain()
    {
        ActivityController<Audio69925> controller = openController();
        Audio69925 screen = controller.get();
        ImageView shuffle = (ImageView) screen.findViewById(R.id.indicator_shuffle);
        ImageView repeat = (ImageView) screen.findViewById(R.id.indicator_repeat);
        assertEquals(R.drawable.ic_indicator_shuffle_off, shadowOf(shuffle.getDrawable()).getCreatedFromResId());

        click(screen, R.id.indicator_shuffle_box);
        assertEquals(screen.getString(R.string.audio_shuffle_is_on), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_indicator_shuffle_on, shadowOf(shuffle.getDrawable()).getCreatedFromResId());
        click(screen, R.id.indicator_repeat_box);
        click(screen, R.id.indicator_repeat_box);
        assertEquals(screen.getString(R.string.repeating_all_songs), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_indicator_repeat_all, shadowOf(repeat.getDrawable()).getCreatedFromResId());

        menu(screen, R.id.repeat_mode_single);
        assertEquals(R.drawable.ic_indicator_repeat_one, shadowOf(repeat.getDrawable()).getCreatedFromResId());
        menu(screen, R.id.shuffle_mode_off);
        assertEquals(R.drawable.ic_indicator_shuffle_off, shadowOf(shuffle.getDrawable()).getCreatedFromResId());
        menu(screen, R.id.shuffle_mode_on);
        controller.pause().stop().destroy();

        Audio69925 again = open();
        assertEquals(PlayMode.SHUFFLE, again.playlist.getPlayMode());
        assertEquals(RepeatMode.ONE_TRACK, again.playlist.getRepeatMode());
        assertEquals(R.drawable.ic_indicator_shuffle_on,
                shadowOf(((ImageView) again.findViewById(R.id.indicator_shuffle)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void trackInfoShowsTheTagsReadFromTheTrackFile() throws Exception
    {
        AssetFileDescriptor afd = app.getAssets().openFd("Audio69925/tone_2.wav");
        DataSource source = DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Test Artist");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Test Album");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, "2016");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_GENRE, "Tone");
        Audio69925 screen = open();

        longPress(screen, 1, R.string.audio_context_menu_track_info);
        ((AsyncTask<?, ?, ?>) screen.trackInfoTask).get();
        idle();

        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        assertEquals("Tone Two", ((TextView) info.findViewById(R.id.title_text)).getText().toString());
        assertEquals("Test Artist", ((TextView) info.findViewById(R.id.artist_text)).getText().toString());
        assertEquals("Test Album", ((TextView) info.findViewById(R.id.album_text)).getText().toString());
        assertEquals("2016", ((TextView) info.findViewById(R.id.year_text)).getText().toString());
        assertEquals("A one-and-a-half-second test tone", ((TextView) info.findViewById(R.id.description_text)).getText().toString());
    }

    @Test
    public void trackInfoOfATrackWhoseFileIsGoneShowsItsOwnTitleAndDescription()
    {
        Audio69925 screen = open();
        // a playlist handed over by the playlist manager that names a file no longer bundled
        Audio69925_PlaylistManager.setCurrentPlaylist(new PlaylistBuilder(app)
                .setName("Audio69925/playlist_492302_503402_69925")
                .addTracks(new String[] { "gone.wav" }, new String[] { "Gone" }, new String[] { "A track that was removed" }, new String[] { "ASSET" })
                .build());
        app.sendBroadcast(new Intent("com.sampledev.rokya_chamila.Audio69925.PlaylistManager.broadcast.PLAYLIST_LOADED"));
        idle();

        longPress(screen, 0, R.string.audio_context_menu_track_info);
        idle();

        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        assertEquals("Gone", ((TextView) info.findViewById(R.id.title_text)).getText().toString());
        assertEquals(View.GONE, info.findViewById(R.id.artist_text).getVisibility());
        assertEquals("A track that was removed", ((TextView) info.findViewById(R.id.description_text)).getText().toString());
    }

    @Test
    public void ringtoneNotificationAndAlarmSoundAreSet() throws Exception
    {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Audio69925 screen = open();
        int[] types = { RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM };
        int[] entries = { R.string.audio_context_menu_ringtone, R.string.audio_context_menu_notification_sound, R.string.audio_context_menu_alarm_sound };
        byte[] track;
        try (InputStream asset = app.getAssets().open("Audio69925/tone_1.wav"))
        {
            track = asset.readAllBytes();
        }
        for (int i = 0; i < types.length; i++)
        {
            longPress(screen, 0, entries[i]);
            runServices();
            List<Intent> sent = shadowOf(app).getBroadcastIntents();
            assertEquals("com.sampledev.rokya_chamila.SetRingtoneService.RINGTONE_SET", sent.get(sent.size() - 1).getAction());
            try (InputStream sound = app.getContentResolver().openInputStream(RingtoneManager.getActualDefaultRingtoneUri(app, types[i])))
            {
                assertArrayEquals(track, sound.readAllBytes());
            }
        }
    }

    @Test
    public void shareFromTheRowAndFromTheActionBarSendsListeningTo()
    {
        Audio69925 screen = open();
        longPress(screen, 1, R.string.audio_context_menu_share);
        idle();
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("Listening to Tone Two", sent.getStringExtra(Intent.EXTRA_TEXT));

        screen.getListView().performItemClick(screen.getListView().getChildAt(0), 0, 0);
        runServices();
        menu(screen, R.id.share);
        sent = shadowOf(app).getNextStartedActivity();
        assertEquals("Listening to Tone One", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aboutShowsTheVersionAndGoToCurrentTrackAnswersAsWritten()
    {
        Audio69925 screen = open();
        menu(screen, R.id.about);
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.app_version)).getText().toString());

        menu(screen, R.id.goto_current_track);
        assertEquals(screen.getString(R.string.no_current_track), ShadowToast.getTextOfLatestToast());
    }
}
