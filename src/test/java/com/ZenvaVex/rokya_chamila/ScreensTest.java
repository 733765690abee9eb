/*
 * Runs every test once for each of four screen classes, each with its launcher row in Main and its
 * folder name. The Screens rule supplies the device: opening through Main, the bound AudioService,
 * and service delivery after each action. Assertions read the screen's views, the shared service,
 * toasts, dialogs and started intents. Reflection reaches each screen's "playlist" field and its
 * class-name-plus-"_PlaylistManager" setCurrentPlaylist, so one body covers all four classes. By
 * default each screen lists two bundled tracks, "Tone One" and "Tone Two" (folder/tone_1.wav and
 * tone_2.wav).
 */
package com.ZenvaVex.rokya_chamila;

import static com.ZenvaVex.rokya_chamila.Screens.SOUND_ENTRIES;
import static com.ZenvaVex.rokya_chamila.Screens.SOUND_TYPES;
import static com.ZenvaVex.rokya_chamila.Screens.dialog;
import static com.ZenvaVex.rokya_chamila.Screens.icon;
import static com.ZenvaVex.rokya_chamila.Screens.idleFor;
import static com.ZenvaVex.rokya_chamila.Screens.rowTitle;
import static com.ZenvaVex.rokya_chamila.Screens.shown;
import static com.ZenvaVex.rokya_chamila.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.SeekBar;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.view.Menu;

import java.util.Arrays;
import java.util.Collection;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Each of the four screens, opened from its launcher row, does every job the same way. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class ScreensTest
{
    /**
     * "{2}" names each run after the folder. Each row holds the screen class, its position in
     * Main's list, and the folder used for assets, the broadcast name and the preferences file.
     */
    @Parameters(name = "{2}")
    public static Collection<Object[]> screens()
    {
        return Arrays.asList(new Object[][] { { Audio69925.class, 0, "Audio69925" }, { Audio69926.class, 1, "Audio69926" },
                { Audio69927.class, 2, "Audio69927" }, { Audio69928.class, 3, "Audio69928" } });
    }

    @Rule
    public final Screens screens = new Screens();

    private final Class<? extends SherlockListActivity> type;
    private final int row;
    private final String folder;

    public ScreensTest(Class<? extends SherlockListActivity> type, int row, String folder)
    {
        this.type = type;
        this.row = row;
        this.folder = folder;
    }

    private ActivityController<? extends SherlockListActivity> open()
    {
        return screens.open(type, row);
    }

    /** The screen's own playlist (a field of each screen class). */
    private static Playlist playlist(SherlockListActivity screen) throws Exception
    {
        // The field must be declared on the screen class itself, since getDeclaredField does not
        // search superclasses, and reachable without setAccessible.
        return (Playlist) screen.getClass().getDeclaredField("playlist").get(screen);
    }

    /** Hands the screen a playlist as its playlist manager does: its current playlist, then PLAYLIST_LOADED. */
    private void hand(Playlist playlist) throws Exception
    {
        // The manager class is found by name, and its static method is invoked with a null
        // receiver; the broadcast after it makes the screen pick the playlist up.
        Class.forName(type.getName() + "_PlaylistManager").getDeclaredMethod("setCurrentPlaylist", Playlist.class)
                .invoke(null, playlist);
        screens.loaded(folder);
    }

    @Test
    public void listsItsTracks()
    {
        SherlockListActivity screen = open().get();
        assertEquals(2, screen.getListView().getCount());
        assertEquals("Tone One", rowTitle(screen, 0));
        assertEquals("Tone Two", rowTitle(screen, 1));
    }

    @Test
    public void aTappedRowPlaysAndTheControlsDriveIt()
    {
        SherlockListActivity screen = open().get();
        screens.tapRow(screen, 0);
        // Tapping row 0 starts playback in the shared service; the total of "0:03" comes from the
        // 3000 ms media length set in Screens.
        assertEquals(PlayerState.Playing, screens.service.getPlayerState());
        assertEquals("Tone One", text(screen, R.id.track_title));
        assertEquals("0:03", text(screen, R.id.time_total));
        assertTrue(shown(screen, R.id.pause));
        // Advancing the clock 1 s moves the seek bar to at least 1000 ms and the shown time to
        // "0:01".
        idleFor(1000);
        SeekBar seekBar = (SeekBar) screen.findViewById(R.id.seekbar);
        assertTrue(seekBar.getProgress() >= 1000);
        assertEquals("0:01", text(screen, R.id.time_current));

        screens.tap(screen, R.id.pause);
        assertEquals(PlayerState.Paused, screens.service.getPlayerState());
        assertTrue(shown(screen, R.id.play));
        assertTrue(Screens.blinks(screen));
        screens.tap(screen, R.id.play);
        assertEquals(PlayerState.Playing, screens.service.getPlayerState());
        // Play after pause resumes from where it stopped (at least 1000 ms) rather than from the
        // start.
        assertTrue(screens.service.getPosition() >= 1000);
        assertTrue(shown(screen, R.id.pause));
        assertTrue(shown(screen, R.id.time_current));

        screens.tap(screen, R.id.next);
        assertEquals("Tone Two", text(screen, R.id.track_title));
        screens.tap(screen, R.id.prev);
        assertEquals("Tone One", text(screen, R.id.track_title));

        // A user-made change (fromUser true) to 2000 seeks the service to exactly 2000 ms, shown
        // as "0:02".
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 2000, true);
        Screens.idle();
        assertEquals(2000, screens.service.getPosition());
        assertEquals("0:02", text(screen, R.id.time_current));

        screens.menu(screen, R.id.stop);
        assertEquals(PlayerState.Stopped, screens.service.getPlayerState());
        // Stop resets the shown time to "0:00" and brings back the play button.
        assertEquals("0:00", text(screen, R.id.time_current));
        assertTrue(shown(screen, R.id.play));
    }

    @Test
    public void aPausedTrackBlinksItsTimeOnlyWhilePausedAndKeepsItsSeekBar()
    {
        ActivityController<? extends SherlockListActivity> controller = open();
        SherlockListActivity screen = controller.get();
        screens.tapRow(screen, 0);
        idleFor(1000);
        // No blinking while playing; blinking starts only once paused.
        assertFalse(Screens.blinks(screen));
        screens.tap(screen, R.id.pause);
        // Read right after the pause, so the restored seek bar can be compared with it.
        int position = screens.service.getPosition();
        assertTrue(Screens.blinks(screen));

        // leaving and coming back to the screen keeps the paused track's place
        controller.pause().stop().restart().start().resume();
        Screens.idle();
        assertEquals(position, ((SeekBar) screen.findViewById(R.id.seekbar)).getProgress());
        assertEquals("0:03", text(screen, R.id.time_total));

        screens.tap(screen, R.id.play);
        assertFalse(Screens.blinks(screen));
        assertTrue(shown(screen, R.id.time_current));
    }

    @Test
    public void shuffleAndRepeatStaySetWhenTheScreenOpensAgain() throws Exception
    {
        ActivityController<? extends SherlockListActivity> first = open();
        SherlockListActivity screen = first.get();
        assertEquals(R.drawable.ic_indicator_shuffle_off, icon(screen, R.id.indicator_shuffle));
        // Shuffle toggles off to on with a toast. Two repeat taps go to repeat-one, then
        // repeat-all with its toast, and the menu items then set each mode directly.
        screens.tap(screen, R.id.indicator_shuffle_box);
        assertEquals(screen.getString(R.string.audio_shuffle_is_on), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_indicator_shuffle_on, icon(screen, R.id.indicator_shuffle));
        screens.tap(screen, R.id.indicator_repeat_box);
        assertEquals(R.drawable.ic_indicator_repeat_one, icon(screen, R.id.indicator_repeat));
        screens.tap(screen, R.id.indicator_repeat_box);
        assertEquals(screen.getString(R.string.repeating_all_songs), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_indicator_repeat_all, icon(screen, R.id.indicator_repeat));
        screens.menu(screen, R.id.repeat_mode_single);
        assertEquals(R.drawable.ic_indicator_repeat_one, icon(screen, R.id.indicator_repeat));
        screens.menu(screen, R.id.repeat_mode_all);
        assertEquals(R.drawable.ic_indicator_repeat_all, icon(screen, R.id.indicator_repeat));
        screens.menu(screen, R.id.shuffle_mode_off);
        assertEquals(R.drawable.ic_indicator_shuffle_off, icon(screen, R.id.indicator_shuffle));
        screens.menu(screen, R.id.shuffle_mode_on);
        // The last choices are shuffle on and repeat all; the screen is destroyed so the next one
        // must read them back from its playlist.
        first.pause().stop().destroy();

        SherlockListActivity again = open().get();
        assertEquals(PlayMode.SHUFFLE, playlist(again).getPlayMode());
        assertEquals(RepeatMode.ALL_TRACKS, playlist(again).getRepeatMode());
        assertEquals(R.drawable.ic_indicator_shuffle_on, icon(again, R.id.indicator_shuffle));
        assertEquals(R.drawable.ic_indicator_repeat_all, icon(again, R.id.indicator_repeat));
        // the options menu shows the same choices checked
        Menu menu = new MenuBuilder(again);
        again.onCreateOptionsMenu(menu);
        again.onPrepareOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.shuffle_mode_on).isChecked());
        assertTrue(menu.findItem(R.id.repeat_mode_all).isChecked());
    }

    @Test
    public void trackInfoShowsTheTagsReadFromTheTrackFile() throws Exception
    {
        // Must run before open so the tags are registered and the info fetch runs inline. Row 1 is
        // tone_2.wav: its title and description come from the playlist, and the artist, album and
        // year from the tags.
        Screens.tag(folder + "/tone_2.wav");
        SherlockListActivity screen = open().get();
        screens.longPress(screen, 1, R.string.audio_context_menu_track_info);
        Dialog info = dialog();
        assertEquals("Tone Two", text(info, R.id.title_text));
        assertEquals("Test Artist", text(info, R.id.artist_text));
        assertEquals("Test Album", text(info, R.id.album_text));
        assertEquals("2016", text(info, R.id.year_text));
        assertEquals("A one-and-a-half-second test tone", text(info, R.id.description_text));
    }

    @Test
    public void trackInfoOfATrackWhoseFileIsGoneShowsItsOwnTitleAndDescription() throws Exception
    {
        SherlockListActivity screen = open().get();
        // a track whose file is not bundled
        hand(Screens.playlist(folder, new String[] { "gone.wav" }, new String[] { "Gone" }, new String[] { "Its file is missing" }));
        screens.longPress(screen, 0, R.string.audio_context_menu_track_info);
        Dialog info = dialog();
        assertEquals("Gone", text(info, R.id.title_text));
        assertEquals("Its file is missing", text(info, R.id.description_text));
        assertNull(text(info, R.id.artist_text));
    }

    @Test
    public void ringtoneNotificationAndAlarmSoundAreSet() throws Exception
    {
        SherlockListActivity screen = open().get();
        // rows 0, 1, 0: each sound must be the long-pressed row's own track
        for (int i = 0; i < 3; i++)
        {
            screens.longPress(screen, i % 2, SOUND_ENTRIES[i]);
            // SOUND_TYPES[i] runs ringtone, notification and alarm in turn, each compared with
            // tone_1, tone_2, then tone_1 again.
            screens.assertSound(SOUND_TYPES[i], folder + "/tone_" + (i % 2 + 1) + ".wav");
        }
    }

    @Test
    public void shareFromTheRowAndFromTheActionBarSendsListeningTo()
    {
        SherlockListActivity screen = open().get();
        screens.longPress(screen, 1, R.string.audio_context_menu_share);
        // The row's share starts an ACTION_SEND whose text names the long-pressed track. The
        // action bar share instead uses the current track, set by tapping row 0.
        Intent sent = screens.started();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("Listening to Tone Two", sent.getStringExtra(Intent.EXTRA_TEXT));

        screens.tapRow(screen, 0);
        screens.menu(screen, R.id.share);
        assertEquals("Listening to Tone One", screens.started().getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aboutShowsTheVersionAndGoToCurrentTrackBringsThePlayingRowIntoView() throws Exception
    {
        SherlockListActivity screen = open().get();
        screens.menu(screen, R.id.about);
        assertEquals("Version 1.0", text(dialog(), R.id.app_version));

        screens.menu(screen, R.id.goto_current_track);
        // With nothing playing, going to the current track only shows this toast.
        assertEquals(screen.getString(R.string.no_current_track), ShadowToast.getTextOfLatestToast());

        // Sixty copies of tone_1.wav, used as files, titles and descriptions, so row 40 lies off
        // screen once the list is scrolled to the top.
        String[] files = new String[60];
        Arrays.fill(files, "tone_1.wav");
        hand(Screens.playlist(folder, files, files, files));
        ListView list = screen.getListView();
        screens.tapRow(screen, 40);
        assertEquals(40, screens.service.getPlaylist().getCurrentIndex());
        list.setSelection(0);
        Screens.idle();
        // Confirms row 40 is out of view before the menu item, so the check below proves it
        // scrolled.
        assertTrue(list.getLastVisiblePosition() < 40);
        int toasts = ShadowToast.shownToastCount();

        screens.menu(screen, R.id.goto_current_track);
        assertTrue(list.getFirstVisiblePosition() <= 40 && 40 <= list.getLastVisiblePosition());
        // An unchanged toast count shows no "no current track" toast was shown on this path.
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void aTrackInfoFetchRestoredWhileThePlaylistStillLoadsShowsTheTracksOwnInfo() throws Exception
    {
        // the fetch is still under way when the screen is recreated
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        // With tasks dropped, the fetch started by the long press never finishes, so its dialog is
        // still pending at recreate.
        ActivityController<? extends SherlockListActivity> controller = open();
        screens.longPress(controller.get(), 1, R.string.audio_context_menu_track_info);
        // the playlist manager is loading, so the recreated screen has no playlist yet
        screens.app.getSharedPreferences("com.sampledev.rokya_chamila." + folder + ".PlaylistManager", Context.MODE_PRIVATE)
                .edit().putString("STATUS", "LOADING").commit();
        SherlockListActivity again = controller.recreate().get();
        // Android prepares the restored fetch dialog again; Robolectric keeps no managed dialogs to restore
        type.getDeclaredMethod("onPrepareDialog", int.class, Dialog.class).invoke(again, 3, new ProgressDialog(again));
        Screens.idle();
        // The prepared dialog still shows row 1's title even though the recreated screen has no
        // playlist.
        assertEquals("Tone Two", text(dialog(), R.id.title_text));
    }
}
