package com.ZenvaVex.rokya_chamila;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
import android.os.Environment;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.view.Menu;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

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
        // the time blinks while paused
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.time_current).getVisibility());
        tap(screen, R.id.play);
        assertEquals(PlayerState.Playing, service.getPlayerState());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.time_current).getVisibility());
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

    private int imageOf(Audio69928 screen, int id)
    {
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** The options menu as the action bar gets it from the screen. */
    private Menu menuOf(Audio69928 screen)
    {
        Menu menu = new MenuBuilder(screen);
        screen.onCreateOptionsMenu(menu);
        screen.onPrepareOptionsMenu(menu);
        return menu;
    }

    @Test
    public void shuffleAndRepeatStaySetWhenTheScreenIsOpenedAgain()
    {
        Audio69928 screen = open();
        tap(screen, R.id.indicator_shuffle_box);
        assertEquals(R.drawable.ic_indicator_shuffle_on, imageOf(screen, R.id.indicator_shuffle));
        assertEquals(PlayMode.SHUFFLE, screen.playlist.getPlayMode());
        tap(screen, R.id.indicator_repeat_box);
        assertEquals(R.drawable.ic_indicator_repeat_one, imageOf(screen, R.id.indicator_repeat));
        shadowOf(screen).clickMenuItem(R.id.repeat_mode_all);
        assertEquals(R.drawable.ic_indicator_repeat_all, imageOf(screen, R.id.indicator_repeat));
        assertEquals(RepeatMode.ALL_TRACKS, screen.playlist.getRepeatMode());
        screen.finish();

        Audio69928 again = open();
        assertEquals(R.drawable.ic_indicator_shuffle_on, imageOf(again, R.id.indicator_shuffle));
        assertEquals(R.drawable.ic_indicator_repeat_all, imageOf(again, R.id.indicator_repeat));
        assertEquals(PlayMode.SHUFFLE, again.playlist.getPlayMode());
        Menu menu = menuOf(again);
        assertTrue(menu.findItem(R.id.shuffle_mode_on).isChecked());
        assertTrue(menu.findItem(R.id.repeat_mode_all).isChecked());

        shadowOf(again).clickMenuItem(R.id.shuffle_mode_off);
        assertEquals(R.drawable.ic_indicator_shuffle_off, imageOf(again, R.id.indicator_shuffle));
        assertTrue(menuOf(again).findItem(R.id.shuffle_mode_off).isChecked());
    }

    /** Long-presses a row and chooses an entry of its menu. */
    private void longPress(Audio69928 screen, int position, String entry)
    {
        screen.getListView().getChildAt(position).performLongClick();
        idle();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView entries = menu.getListView();
        for (int i = 0; i < entries.getCount(); i++)
        {
            if (entry.equals(entries.getItemAtPosition(i).toString()))
            {
                shadowOf(menu).clickOnItem(i);
                idle();
                return;
            }
        }
        throw new AssertionError("no entry " + entry);
    }

    /** Waits for the track-info task the screen started and shows its result. */
    private Dialog trackInfo(Audio69928 screen) throws Exception
    {
        if (screen.infoTask != null)
            ((AsyncTask<?, ?, ?>) screen.infoTask).get();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private String shown(Dialog dialog, int id)
    {
        TextView view = (TextView) dialog.findViewById(id);
        return (view.getVisibility() == View.VISIBLE) ? view.getText().toString() : null;
    }

    @Test
    public void trackInfoShowsTheTagsReadFromTheTracksFile() throws Exception
    {
        // The device's part: the tags in the bundled file (told apart by their offset).
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        AssetFileDescriptor afd = app.getAssets().openFd("Audio69928/tone_1.wav");
        DataSource file = DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        ShadowMediaMetadataRetriever.addMetadata(file, MediaMetadataRetriever.METADATA_KEY_ARTIST, "The Tones");
        ShadowMediaMetadataRetriever.addMetadata(file, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Test Signals");
        ShadowMediaMetadataRetriever.addMetadata(file, MediaMetadataRetriever.METADATA_KEY_YEAR, "2016");

        Audio69928 screen = open();
        longPress(screen, 0, "Track info");
        Dialog dialog = trackInfo(screen);
        assertEquals("Tone One", shown(dialog, R.id.title_text));
        assertEquals("The Tones", shown(dialog, R.id.artist_text));
        assertEquals("Test Signals", shown(dialog, R.id.album_text));
        assertEquals("2016", shown(dialog, R.id.year_text));
        assertEquals("A one-second test tone", shown(dialog, R.id.description_text));
        assertEquals(null, shown(dialog, R.id.shoutcast_text));
        DataSource.reset();
    }

    @Test
    public void trackInfoOfAFileThatCannotBeOpenedShowsTitleAndDescriptionOnly() throws Exception
    {
        Audio69928 screen = open();
        screen.playlist = new PlaylistBuilder("Audio69928/playlist_492302_503402_69928", "Audio69928")
                .addTracks(new String[] { "gone.wav" }, new String[] { "Gone" }, new String[] { "Its file is missing" }, new String[] { "ASSET" })
                .build();
        screen.bindListAdapter(screen.getListView());
        idle();

        longPress(screen, 0, "Track info");
        Dialog dialog = trackInfo(screen);
        assertEquals("Gone", shown(dialog, R.id.title_text));
        assertEquals("Its file is missing", shown(dialog, R.id.description_text));
        assertEquals(null, shown(dialog, R.id.artist_text));
        assertEquals(null, shown(dialog, R.id.album_text));
        assertEquals(null, shown(dialog, R.id.year_text));
    }

    @Test
    public void ringtoneNotificationAndAlarmSoundAreSet()
    {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Audio69928 screen = open();
        String[] entries = { "Set as ringtone", "Set as notification sound", "Set as alarm sound" };
        int[] types = { RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM };
        for (int i = 0; i < entries.length; i++)
        {
            longPress(screen, i % 2, entries[i]);
            Intent request = shadowOf(app).getNextStartedService();
            while (!SetRingtoneService.class.getName().equals(request.getComponent().getClassName()))
                request = shadowOf(app).getNextStartedService();
            Robolectric.buildIntentService(SetRingtoneService.class, request).create().handleIntent();
            assertNotNull(entries[i], RingtoneManager.getActualDefaultRingtoneUri(app, types[i]));
        }
    }

    @Test
    public void shareFromTheRowAndFromTheActionBarSendListeningTo()
    {
        Audio69928 screen = open();
        longPress(screen, 0, "Share");
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("Listening to Tone One", sent.getStringExtra(Intent.EXTRA_TEXT));

        screen.getListView().performItemClick(screen.getListView().getChildAt(1), 1, 1);
        deliver();
        shadowOf(screen).clickMenuItem(R.id.share);
        sent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("Listening to Tone Two", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void theMenusAboutOpensTheDialog()
    {
        Audio69928 screen = open();
        shadowOf(screen).clickMenuItem(R.id.about);
        idle();
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        assertEquals(app.getString(R.string.about_dialog_title, app.getString(R.string.app_name)),
                shadowOf((AlertDialog) about).getTitle().toString());
    }
}
