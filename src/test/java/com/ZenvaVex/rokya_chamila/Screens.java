/*
 * Stands in for the device around each screen test as a JUnit rule. before() makes every media
 * file 3000 ms long, keys asset descriptors by offset, mounts external storage, and creates one
 * AudioService whose binder answers the screen's bindService. The helpers act on a screen by
 * opening it through Main, tapping, picking a menu item or long-pressing a row. Each action ends
 * in deliver(), which hands every started service to AudioService or SetRingtoneService and then
 * idles the main looper, so the app's reaction is complete when a helper returns. The remaining
 * static helpers read views, icons and dialogs.
 */
package com.ZenvaVex.rokya_chamila;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.time.Duration;
import java.util.Arrays;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

/**
 * The device's part for the screen tests: a screen opened from its launcher row, AudioService
 * bound, the services the screen starts run in place, every track playing for 3 s.
 */
public class Screens extends ExternalResource
{
    /**
     * Parallel to SOUND_TYPES: the context menu entry at index i must set the default sound of the
     * RingtoneManager type at index i.
     */
    static final int[] SOUND_ENTRIES = { R.string.audio_context_menu_ringtone,
            R.string.audio_context_menu_notification_sound, R.string.audio_context_menu_alarm_sound };
    static final int[] SOUND_TYPES = { RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM };

    final Application app = RuntimeEnvironment.getApplication();
    /**
     * The one service instance shared by the screen (through the bind) and by the tests, which
     * read its state and position.
     */
    AudioService service;

    @Override
    protected void before()
    {
        // Every data source reports a 3000 ms duration with no preparation delay, which is where
        // the screens' "0:03" total comes from.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        // Robolectric's own key reads FileDescriptor's private field; the offset tells the tracks apart
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        service = Robolectric.buildService(AudioService.class).create().get();
        // A bindService to AudioService then connects to this instance's binder, so the screen
        // drives the same service that deliver() and the tests use.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class), service.onBind(null));
    }

    @Override
    protected void after()
    {
        // Undoes the descriptor transform so it does not carry over into later tests.
        DataSource.reset();
    }

    /** Main → the screen's row → the screen that row starts. */
    <T extends Activity> ActivityController<T> open(Class<T> screen, int row)
    {
        // Main opens the screen only through its row click. The screen is then built from the
        // intent Main actually started, with whatever extras Main put on it.
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        main.getListView().performItemClick(null, row, row);
        // The click's effects are posted to the main looper and run only when it idles; without
        // this no started activity would be queued yet.
        idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(screen, started).setup().visible();
        idle();
        return controller;
    }

    /** The system's part: hands what the screen started to AudioService and SetRingtoneService. */
    void deliver()
    {
        Intent intent;
        // Pops started services until none are left, so services started while an earlier one is
        // handled are delivered too. Intents for other components are dropped.
        while ((intent = shadowOf(app).getNextStartedService()) != null)
        {
            String target = intent.getComponent().getClassName();
            if (target.equals(AudioService.class.getName()))
                service.onStartCommand(intent, 0, 1);
            else if (target.equals(SetRingtoneService.class.getName()))
                Robolectric.buildIntentService(SetRingtoneService.class, intent).create().handleIntent();
        }
        // Runs the UI updates and broadcasts posted while the services were handled.
        idle();
    }

    void tap(Activity screen, int id)
    {
        screen.findViewById(id).performClick();
        deliver();
    }

    void tapRow(ListActivity screen, int position)
    {
        ListView list = screen.getListView();
        list.performItemClick(list.getChildAt(position), position, position);
        deliver();
    }

    void menu(Activity screen, int id)
    {
        // Calls the screen's options item handling for this id, as if the user had picked it.
        shadowOf(screen).clickMenuItem(id);
        deliver();
    }

    /** The activity the screen started last. */
    Intent started()
    {
        // Each call takes one intent off Robolectric's queue, so a second call returns the next
        // start, not the same one.
        return shadowOf(app).getNextStartedActivity();
    }

    /** Long-presses the row and picks the context menu entry with this text. */
    void longPress(ListActivity screen, int position, int entry)
    {
        // The long press must report itself handled. The idle lets the context menu dialog appear
        // before it is read as the latest dialog.
        assertTrue(screen.getListView().getChildAt(position).performLongClick());
        idle();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = menu.getListView();
        String title = screen.getString(entry);
        for (int i = 0; i < items.getCount(); i++)
        {
            // Entries are matched by their shown text against the string resource, not by
            // position.
            if (title.equals(items.getItemAtPosition(i).toString()))
            {
                shadowOf(menu).clickOnItem(i);
                deliver();
                return;
            }
        }
        throw new AssertionError("no context menu entry " + title);
    }

    /** Sends the screen its playlist manager's PLAYLIST_LOADED. */
    void loaded(String screen)
    {
        // For the screen "Audio69927" this gives the same name that PlaylistManagerTest reads as
        // MANAGER + "broadcast.PLAYLIST_LOADED".
        app.sendBroadcast(new Intent("com.sampledev.rokya_chamila." + screen + ".PlaylistManager.broadcast.PLAYLIST_LOADED"));
        idle();
    }

    /** The tags the bundled track's file carries; track-info tasks then run as they are started. */
    static void tag(String asset) throws Exception
    {
        AssetFileDescriptor afd = RuntimeEnvironment.getApplication().getAssets().openFd(asset);
        // The descriptor carries the asset's start offset, and that offset is what the transform
        // in before() keys on. So the app's own open of the same asset finds these tags.
        DataSource file = DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        ShadowMediaMetadataRetriever.addMetadata(file, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Test Artist");
        ShadowMediaMetadataRetriever.addMetadata(file, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Test Album");
        ShadowMediaMetadataRetriever.addMetadata(file, MediaMetadataRetriever.METADATA_KEY_YEAR, "2016");
        ShadowMediaMetadataRetriever.addMetadata(file, MediaMetadataRetriever.METADATA_KEY_GENRE, "Tone");
        // AsyncTasks now run inline as soon as they are executed, so a dialog is filled in before
        // the next assertion.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** A playlist under the screen's own playlist id, of these bundled (ASSET) tracks. */
    static Playlist playlist(String folder, String[] files, String[] titles, String[] descriptions)
    {
        String[] types = new String[files.length];
        Arrays.fill(types, "ASSET");
        // For the folder "Audio69927", substring(5) is "69927", giving
        // "Audio69927/playlist_492302_503402_69927", the id PlaylistManagerTest's template also
        // uses; folder must be at least five characters.
        return new PlaylistBuilder(folder + "/playlist_492302_503402_" + folder.substring(5), folder)
                .addTracks(files, titles, descriptions, types).build();
    }

    /** That type's default sound holds the same bytes as the bundled track. */
    void assertSound(int type, String asset) throws Exception
    {
        // Both streams are closed by the try block; the whole contents are compared byte for byte.
        try (InputStream track = app.getAssets().open(asset);
                InputStream sound = app.getContentResolver().openInputStream(RingtoneManager.getActualDefaultRingtoneUri(app, type)))
        {
            assertArrayEquals(track.readAllBytes(), sound.readAllBytes());
        }
    }

    /** The dialog on top, which must be showing. */
    static Dialog dialog()
    {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** What the dialog shows in that view; null when the view is hidden. */
    static String text(Dialog dialog, int id)
    {
        View view = dialog.findViewById(id);
        // Any visibility other than VISIBLE (GONE or INVISIBLE) yields null, and the text is then
        // not read at all.
        return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : null;
    }

    static String text(Activity screen, int id)
    {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static String rowTitle(ListActivity screen, int position)
    {
        return ((TextView) screen.getListView().getChildAt(position).findViewById(R.id.row_title)).getText().toString();
    }

    static boolean shown(Activity screen, int id)
    {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static int icon(Activity screen, int id)
    {
        // The drawable's recorded resource id, compared by the tests against R.drawable ids.
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Whether the time shows and hides in turn over a second. */
    static boolean blinks(Activity screen)
    {
        // Two samples 500 ms apart on the paused looper clock. The result is true only if the time
        // view's visibility differs between them.
        idleFor(500);
        boolean before = shown(screen, R.id.time_current);
        idleFor(500);
        return before != shown(screen, R.id.time_current);
    }

    static void idle()
    {
        // idle() runs what is due now without moving the clock; idleFor() below advances it and
        // runs what falls due.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long millis)
    {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
