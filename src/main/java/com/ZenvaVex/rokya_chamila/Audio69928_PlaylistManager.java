package com.ZenvaVex.rokya_chamila;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/** An {@link IntentService} subclass for managing file list loading and
 * expanding and saving in a background thread.
 *
 */
public class Audio69928_PlaylistManager extends IntentService {

    // members
    private static Playlist currentPlaylist;
    /**
     * In-memory copy of the status, read by broadcastError and onDestroy.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Volatile because onStartCommand and onDestroy run on the main thread, while onHandleIntent
     * runs on the worker thread and replaces these fields.
     */
    private volatile PlaylistStorage cache;
    private volatile boolean cancelled;
    private volatile PlaylistBuilder expander;

    /** Set and get methods for currentPlaylist
     *
     */
    static Playlist getCurrentPlaylist() {
        // Static, so one playlist is shared by every instance of this service within the process.
        return currentPlaylist;
    }

    /** sets current playlist
     * @param p Playlist
     */
    static void setCurrentPlaylist(Playlist p) {
        currentPlaylist = p;
    }


    /** Status read/update methods
     *
     */

    /**
     * Reads status from application {@link SharedPreferences}
     * @param cw the ContextWrapper to read from
     * @return the status
     *
     */
    static PlaylistStatus readStatus(ContextWrapper cw) {
        PlaylistStatus s = PlaylistStatus.UNKNOWN; // default
        // The preferences file name is separate from Audio69927_PlaylistManager's, so each
        // manager's status is read and written independently.
        SharedPreferences prefs = cw.getSharedPreferences("com.sampledev.rokya_chamila.Audio69928.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains("STATUS")) {
                String name = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
                // The stored text must equal an enum constant name, which updateStatus guarantees
                // by writing s.name().
                s = PlaylistStatus.valueOf(name);
            }
        }
        return s;
    }

    /** Updates the status of the PlaylistManager to a {@link SharedPreferences}
     */
    private void updateStatus (PlaylistStatus s) {
        status = s;
        SharedPreferences prefs = getSharedPreferences("com.sampledev.rokya_chamila.Audio69928.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("STATUS", s.name());
                // commit() is synchronous, so readStatus sees the new value after it returns.
                // Blocking here is on the worker thread.
                editor.commit();
            }
        }
    }


    /** Static helper methods for use by classes that need to know the
     * current status of the PlaylistManager.
     *
     */

    /**Get EXPANDING status
     *
     * @param cw the ContextWrapper to check against
     * @return true if we are currently expanding
     */
    static boolean isExpanding(ContextWrapper cw) {
        return ( readStatus(cw) == PlaylistStatus.EXPANDING );
    }

    /** Get LOADING or EXPANDING status
     *
     * @param cw the ContextWrapper to check against
     * @return true if we are currently loading or expanding
     */
    static boolean isLoadingOrExpanding(ContextWrapper cw) {
        // Reads the preferences, so callers without the service instance can query the status.
        PlaylistStatus s = readStatus(cw);
        return (( s == PlaylistStatus.LOADING ) || ( s == PlaylistStatus.EXPANDING ));
    }

    /** Get SAVING or EXPANDING status
     *
     * @param cw cw the ContextWrapper to check against
     * @return true if we are currently saving or expanding
     */
    static boolean isSavingOrExpanding(ContextWrapper cw) {
        PlaylistStatus s = readStatus(cw);
        return (( s == PlaylistStatus.SAVING ) || ( s == PlaylistStatus.EXPANDING ));
    }

    /** Constructor
     *
     */
    public Audio69928_PlaylistManager() {
        super("Audio69928_PlaylistManager");
    }

    @Override
    public void onCreate () {
        super.onCreate();
    }

    /** Cleanup any disk cache or expansion operations on destruction
     */
    @Override
    public void onDestroy () {
        // A save is not flagged cancelled on destroy; a load, or a save made in another state, is.
        if (status != PlaylistStatus.SAVING) {
            if (( cache != null ) && (( cache.isPending() || cache.isRunning()))) {
                cache.state = TaskState.CANCELLED;
            }
        }
        if (( expander != null ) && ( expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }
        super.onDestroy();
    }


    /** Load a list from a disk cache and sets
     * {@link Audio69928_PlaylistManager#currentPlaylist}
     *
     * @param intent specifies the filename to load
     * @param defaultMaxAge default maximum age (in millisecs)
     */
    private void onLoadPlaylist(Intent intent, long defaultMaxAge) {
        updateStatus(PlaylistStatus.LOADING);
        String filename = intent.getStringExtra("com.sampledev.rokya_chamila.PlaylistManager.extra.FILENAME");
        long maxage = intent.getLongExtra("com.sampledev.rokya_chamila.PlaylistManager.extra.MAX_AGE_MILLISECS", defaultMaxAge);
        // A null or empty filename never reaches the disk and ends as ERROR_LOADING.
        if (filename == null || "".equals(filename)) {
            updateStatus(PlaylistStatus.ERROR_LOADING);
            broadcastError(filename, null);
        } else {
            Playlist p = loadPlaylist(filename, maxage);
            // Any cancel flag discards a playlist already read.
            if (cancelled || (cache != null && cache.isCancelled()) || ( expander != null && expander.isCancelled())) {
                updateStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
            } else {
                if (p != null){
                    if (p != null) {
                        Intent response = new Intent();
                        response.setAction("com.sampledev.rokya_chamila.Audio69928.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        response.addCategory(Intent.CATEGORY_DEFAULT);
                        // currentPlaylist is replaced only by a successful, uncancelled load.
                        currentPlaylist = p;
                        response.putExtra("com.sampledev.rokya_chamila.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(response);
                    }
                } else {
                    Intent response = new Intent();
                    response.setAction("com.sampledev.rokya_chamila.Audio69928.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                    response.addCategory(Intent.CATEGORY_DEFAULT);
                    // The status is STALE, NOT_FOUND or ERROR_LOADING. It is still LOADING if the
                    // cache reported an error without throwing.
                    response.putExtra("com.sampledev.rokya_chamila.PlaylistManager.extra.STATUS", status.name());
                    response.putExtra("com.sampledev.rokya_chamila.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(response);
                }
            }
        }
    }

    /** loads a playlist from a disk cache
     *
     * @param filename the filename to load from
     * @param maxage   the maximum age of the disk cache in milliseconds
     * @return the loaded Playlist
     */
    private Playlist loadPlaylist(String filename, long maxage) {
        Playlist p = null;
        cache = new PlaylistStorage();
        if (cache != null) {
            try {
                // The time is taken before loading, so read time is not counted in the age.
                long now = System.currentTimeMillis();
                cache.read(this, filename);
                if (!cache.isCancelled() && !cache.isFailed()) {
                    long age = now - cache.timestamp;
                    // A maxage of zero or less disables the check, and a future timestamp counts
                    // as stale. Example: maxage 86,400,000 with a file 25 h old gives an age of
                    // 90,000,000, so it is STALE.
                    if (maxage > 0 && ((age < 0) || (age > maxage))) {
                        updateStatus(PlaylistStatus.STALE);
                    } else {
                        p = cache.getPlaylist(this);
                        updateStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException e) {
                updateStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                updateStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return p;
    }

    /** Expands the {@link Audio69928_PlaylistManager#currentPlaylist} and sets
     * it as the current playlist.
     *
     * @param intent specifies whether the current playlist should
     *               be saved to disk afterwards
     */
    private void onExpandPlaylist(Intent intent) {
        updateStatus(PlaylistStatus.EXPANDING);
        // Local copy, so setCurrentPlaylist during expansion cannot change the source.
        Playlist current = currentPlaylist;
        Playlist p = null;
        if (current == null) {
            updateStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, null);
        } else {
            String id = current.getId();
            // Each id must name a string array. A missing extra leaves 0, which getStringArray
            // rejects with Resources.NotFoundException.
            int filesid = intent.getIntExtra("com.sampledev.rokya_chamila.PlaylistManager.extra.FILES_RES_ID", 0);
            int titlesid = intent.getIntExtra("com.sampledev.rokya_chamila.PlaylistManager.extra.TITLES_RES_ID", 0);
            int descrid = intent.getIntExtra("com.sampledev.rokya_chamila.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
            int tracktypesid = intent.getIntExtra("com.sampledev.rokya_chamila.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
            String filename = intent.getStringExtra("com.sampledev.rokya_chamila.PlaylistManager.extra.FILENAME");
            boolean savetofile = false;
            // A null filename passes this test; savePlaylist then reports ERROR_SAVING.
            if (!"".equals(filename)) {
                savetofile = intent.getBooleanExtra("com.sampledev.rokya_chamila.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
            }
            if (cancelled) {
                updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, current.getId());
            } else {
                if (current != null) {
                    Resources res = getResources();
                    if (res != null) {
                        // Kept in a field so that onStartCommand and onDestroy can cancel a build
                        // in progress.
                        expander = new PlaylistBuilder(current.getId(), current.getTitle());
                        if (expander != null){
                            String[] files = res.getStringArray(filesid);
                            String[] titles = res.getStringArray(titlesid);
                            String[] descriptions = res.getStringArray(descrid);
                            String[] tracktypes = res.getStringArray(tracktypesid);
                            p = expander.setDescription(current.getDescription()).setSource(current.getSource()).setPlayMode(current.getPlayMode()).setOwner(current.getOwner()) .addTracks(files, titles, descriptions, tracktypes).build();
                        }
                    }
                }
            }
            // A cancel during the build discards even a finished playlist.
            if ((expander != null) && expander.isCancelled()) {
                updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, id);
            } else if (!cancelled) {
                if (p != null) {
                    updateStatus(PlaylistStatus.EXPANDED);
                    if (p != null) {
                        Intent response = new Intent();
                        response.setAction("com.sampledev.rokya_chamila.Audio69928.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                        response.addCategory(Intent.CATEGORY_DEFAULT);
                        currentPlaylist = p;
                        response.putExtra("com.sampledev.rokya_chamila.PlaylistManager.extra.PLAYLIST_ID", p.getId());
                        sendBroadcast(response);
                    }
                    // The save follows the EXPANDED broadcast, so status moves on to SAVING and
                    // SAVED or ERROR_SAVING.
                    if (savetofile) {
                        savePlaylist(p, filename);
                    }
                } else {
                    updateStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, id);
                }
            }
        }
    }

    /** Saves current playlist to disk with specified filename
     *
     * @param p        the playlist to save
     * @param filename the filename to save the playlist to
     */
    private void savePlaylist(Playlist p, String filename) {
        if (p == null || filename == null || "".equals(filename)) {
            updateStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            updateStatus(PlaylistStatus.SAVING);
            // Stored in the cache field, so a CANCEL during the write flags this instance.
            cache = new PlaylistStorage(p);
            if (cache == null) return;
            try {
                cache.write(this, filename);
                updateStatus(PlaylistStatus.SAVED);
                Intent response = new Intent();
                response.setAction("com.sampledev.rokya_chamila.Audio69928.PlaylistManager.broadcast.PLAYLIST_SAVED");
                response.addCategory(Intent.CATEGORY_DEFAULT);
                response.putExtra("com.sampledev.rokya_chamila.PlaylistManager.extra.FILENAME", filename);
                sendBroadcast(response);
            } catch (IOException e) {
                e.printStackTrace();
                updateStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }

    /**
     * Broadcasts an error to interested parties
     * @param filename the filename being acted on (if any)
     */
    private void broadcastError(String filename, String playlistid) {
        Intent response = new Intent();
        response.setAction("com.sampledev.rokya_chamila.Audio69928.PlaylistManager.broadcast.ERROR");
        response.addCategory(Intent.CATEGORY_DEFAULT);
        // Callers set status through updateStatus before broadcasting, because it is read from the
        // field.
        response.putExtra("com.sampledev.rokya_chamila.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            response.putExtra("com.sampledev.rokya_chamila.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistid != null) {
            response.putExtra("com.sampledev.rokya_chamila.PlaylistManager.extra.PLAYLIST_ID", playlistid);
        }
        sendBroadcast(response);
    }

    /**
     * Handle intents that contain actions
     * @param intent The intent that kicked off this background service
     */
    @Override
    protected void onHandleIntent (Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.sampledev.rokya_chamila.Audio69928.PlaylistManager.action.LOAD".equals(action)) {
                // The default age limit is 86,400,000 ms, which is 24 hours.
                onLoadPlaylist(intent, 86400000L);
            } else if ("com.sampledev.rokya_chamila.Audio69928.PlaylistManager.action.EXPAND".equals(action)) {
                onExpandPlaylist(intent);
            } else if ("com.sampledev.rokya_chamila.Audio69928.PlaylistManager.action.SAVE".equals(action)) {
                onSavePlaylist(intent);
            } else if ("com.sampledev.rokya_chamila.Audio69928.PlaylistManager.action.CANCEL".equals(action)) {
                // cancellation is handled in onStartCommand
            }
        }
    }

    /** Save current playlist to disk with specified filename
     *
     * @param intent intent that contains the filename to save as
     */
    private void onSavePlaylist(Intent intent) {
        // SAVING is set before validation, and a null currentPlaylist ends as ERROR_SAVING.
        updateStatus(PlaylistStatus.SAVING);
        savePlaylist(currentPlaylist, intent.getStringExtra("com.sampledev.rokya_chamila.PlaylistManager.extra.FILENAME"));
    }

    /** Change cancelled flag on start, which should signal any long operation
     * such as file cache load/save or playlist expansion to stop what it's doing
     * immediately.
     *
     * @param intent   the intent that started the service
     * @param flags    normal startup flags
     * @param startId  an ID specifying this request
     * @return the result of the superclass implementation
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            // This runs on the main thread before queueing, so a cancel is not delayed behind
            // earlier work.
            if ("com.sampledev.rokya_chamila.Audio69928.PlaylistManager.action.CANCEL".equals(action)) {
                // This flag is never reset, so later LOAD or EXPAND requests on this instance
                // report as cancelled.
                cancelled = true;
                if (cache != null) {
                    cache.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        // The superclass queues the intent for onHandleIntent.
        return super.onStartCommand(intent, flags, startId);
    }
}
