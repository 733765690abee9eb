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
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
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
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class Audio69926Test
{
    private Application app;
    private AudioService service;
    private ActivityController<Audio69926> controller;

    @Before
    public void setUp()
    {
        app = RuntimeEnvironment.getApplication();
        // The device's part: every track the player is given plays for 3 s; asset tracks are told
        // apart by their offset (Robolectric's own key reads a field Java 17 keeps closed).
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        service = Robolectric.buildService(AudioService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class), service.onBind(null));
    }

    @After
    public void tearDown()
    {
        DataSource.reset();
    }

    private void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the screen as the user does: its row in the launcher. */
    private Audio69926 open()
    {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        main.getListView().performItemClick(null, 1, 1);
        idle();
        Intent intent = shadowOf(app).getNextStartedActivity();
        controller = Robolectric.buildActivity(Audio69926.class, intent).setup().visible();
        idle();
        return controller.get();
    }

    /** The system's part: hands the intents the screen started to the services. */
    private void deliver()
    {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null)
        {
            String target = intent.getComponent().getClassName();
            if (AudioService.class.getName().equals(target))
                service.onStartCommand(intent, 0, 1);
            else if (SetRingtoneService.class.getName().equals(target))
                Robolectric.buildIntentService(SetRingtoneService.class, intent).create().handleIntent();
        }
        idle();
    }

    private void tap(Audio69926 screen, int id)
    {
        screen.findViewById(id).performClick();
        deliver();
    }

    private void tapRow(Audio69926 screen, int position)
    {
        screen.getListView().performItemClick(screen.getListView().getChildAt(position), position, position);
        deliver();
    }

    /** Long-presses a row and picks the context menu entry with this text. */
    private void longPress(Audio69926 screen, int position, String entry)
    {
        assertTrue(screen.getListView().getChildAt(position).performLongClick());
        idle();
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getCount(); i++)
        {
            if (entry.equals(items.getItemAtPosition(i).toString()))
            {
                items.performItemClick(null, i, i);
                deliver();
                return;
            }
        }
        throw new AssertionError("no entry " + entry);
    }

    private static String text(Dialog dialog, int id)
    {
        View view = dialog.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : null;
    }

    private String text(Audio69926 screen, int id)
    {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private int icon(Audio69926 screen, int id)
    {
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void itsTracksAreListed()
    {
        ListView list = open().getListView();
        assertEquals(2, list.getCount());
        assertEquals("Tone One", ((TextView) list.getChildAt(0).findViewById(R.id.row_title)).getText().toString());
        assertEquals("Tone Two", ((TextView) list.getChildAt(1).findViewById(R.id.row_title)).getText().toString());
    }

    @Test
    public void tappingARowPlaysItWithTheControls()
    {
        Audio69926 screen = open();
        SeekBar seekBar = (SeekBar) screen.findViewById(R.id.seekbar);

        tapRow(screen, 1);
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

    @Test
    public void aPausedTrackBlinksItsTimeAndKeepsItsSeekBar()
    {
        Audio69926 screen = open();
        View time = screen.findViewById(R.id.time_current);
        tapRow(screen, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(View.VISIBLE, time.getVisibility());

        tap(screen, R.id.pause);
        int position = service.getPosition();
        assertTrue(position >= 1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.INVISIBLE, time.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, time.getVisibility());

        // leaving and coming back to the screen keeps the paused track's place
        controller.pause().stop();
        controller.restart().start().resume();
        idle();
        SeekBar seekBar = (SeekBar) screen.findViewById(R.id.seekbar);
        assertEquals(position, seekBar.getProgress());
        assertEquals("0:03", text(screen, R.id.time_total));

        tap(screen, R.id.play);
        for (int i = 0; i < 3; i++)
        {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            assertEquals(View.VISIBLE, time.getVisibility());
        }
    }

    @Test
    public void shuffleAndRepeatStaySetWhenTheScreenOpensAgain()
    {
        Audio69926 screen = open();
        tap(screen, R.id.indicator_shuffle_box);
        assertEquals(R.drawable.ic_indicator_shuffle_on, icon(screen, R.id.indicator_shuffle));
        tap(screen, R.id.indicator_repeat_box);
        assertEquals(R.drawable.ic_indicator_repeat_one, icon(screen, R.id.indicator_repeat));
        shadowOf(screen).clickMenuItem(R.id.repeat_mode_all);
        assertEquals(R.drawable.ic_indicator_repeat_all, icon(screen, R.id.indicator_repeat));
        shadowOf(screen).clickMenuItem(R.id.shuffle_mode_off);
        assertEquals(R.drawable.ic_indicator_shuffle_off, icon(screen, R.id.indicator_shuffle));
        shadowOf(screen).clickMenuItem(R.id.shuffle_mode_on);
        assertEquals(PlayMode.SHUFFLE, service.getPlayMode());
        assertEquals(RepeatMode.ALL_TRACKS, service.getRepeatMode());
        controller.pause().stop().destroy();

        Audio69926 again = open();
        assertEquals(R.drawable.ic_indicator_shuffle_on, icon(again, R.id.indicator_shuffle));
        assertEquals(R.drawable.ic_indicator_repeat_all, icon(again, R.id.indicator_repeat));
        assertEquals(PlayMode.SHUFFLE, again.playlist.getPlayMode());
        assertEquals(RepeatMode.ALL_TRACKS, again.playlist.getRepeatMode());
    }

    @Test
    public void trackInfoShowsTheTagsReadFromTheTrackFile() throws Exception
    {
        AssetFileDescriptor afd = app.getAssets().openFd("Audio69926/tone_1.wav");
        DataSource source = DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, "The Testers");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Tones");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, "2016");
        Audio69926 screen = open();

        longPress(screen, 0, "Track info");
        // the tags are read on a worker thread; wait for it unless it is already done
        AsyncTask<?, ?, ?> task = (AsyncTask<?, ?, ?>) screen.trackInfoTask;
        if (task != null)
            task.get();
        idle();

        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        assertEquals("Tone One", text(info, R.id.title_text));
        assertEquals("The Testers", text(info, R.id.artist_text));
        assertEquals("Tones", text(info, R.id.album_text));
        assertEquals("2016", text(info, R.id.year_text));
        assertEquals("A one-second test tone", text(info, R.id.description_text));
    }

    @Test
    public void trackInfoOfATrackWhoseFileCannotBeOpenedShowsItsOwnTitleAndDescription()
    {
        Audio69926 screen = open();
        screen.playlist = new PlaylistBuilder("Audio69926/playlist_492302_503402_69926", "Tones")
                .addTracks(new String[] { "missing.wav" }, new String[] { "Lost Tone" }, new String[] { "Not bundled" }, new String[] { "ASSET" })
                .build();
        ((PlaylistAdapter) screen.getListAdapter()).setPlaylist(screen.playlist);
        idle();

        longPress(screen, 0, "Track info");

        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        assertEquals("Lost Tone", text(info, R.id.title_text));
        assertEquals("Not bundled", text(info, R.id.description_text));
        assertEquals(null, text(info, R.id.artist_text));
        assertEquals(null, text(info, R.id.album_text));
        assertEquals(null, text(info, R.id.year_text));
    }

    @Test
    public void aTrackBecomesTheRingtoneNotificationAndAlarmSound()
    {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Audio69926 screen = open();

        longPress(screen, 0, "Set as ringtone");
        longPress(screen, 1, "Set as notification sound");
        longPress(screen, 0, "Set as alarm sound");

        assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
        assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION));
        assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM));
    }

    @Test
    public void sharingSendsWhatIsBeingListenedTo()
    {
        Audio69926 screen = open();
        longPress(screen, 0, "Share");
        Intent sent = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("Listening to Tone One", sent.getStringExtra(Intent.EXTRA_TEXT));

        tapRow(screen, 1);
        shadowOf(screen).clickMenuItem(R.id.share);
        sent = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("Listening to Tone Two", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void theMenusAboutOpensTheDialog()
    {
        Audio69926 screen = open();
        shadowOf(screen).clickMenuItem(R.id.about);
        idle();
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        assertEquals("About Rokya Chamila", shadowOf((AlertDialog) about).getTitle().toString());
    }
}
