/*
 * Serves playlist requests on an IntentService worker thread, one at a time, and answers each with
 * a broadcast. Loading reads a playlist through PlaylistStorage and accepts it only when its
 * stored timestamp is within the requested age. Expanding copies the header of the static
 * currentPlaylist into a PlaylistBuilder and adds tracks from four string-array resources. Saving
 * writes currentPlaylist, so expand and save both rely on an earlier load or expand. Every status
 * change goes to a field and to shared preferences for the static queries, and onStartCommand
 * handles cancel requests by flagging the active task.
 */
package com.ZenvaVex.rokya_chamila;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audio69926_PlaylistManager extends IntentService {
    /**
     * Request actions compared with Intent.getAction(); an unmatched action is ignored.
     */
    private static final String ACTION_LOAD = "com.sampledev.rokya_chamila.Audio69926.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.sampledev.rokya_chamila.Audio69926.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.sampledev.rokya_chamila.Audio69926.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.sampledev.rokya_chamila.Audio69926.PlaylistManager.action.CANCEL";
    /**
     * Result broadcast actions; every broadcast adds Intent.CATEGORY_DEFAULT and a subset of the
     * extras below.
     */
    private static final String BROADCAST_PLAYLIST_LOADED = "com.sampledev.rokya_chamila.Audio69926.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.sampledev.rokya_chamila.Audio69926.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.sampledev.rokya_chamila.Audio69926.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.sampledev.rokya_chamila.Audio69926.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = "com.sampledev.rokya_chamila.Audio69926.PlaylistManager.broadcast.ERROR";

    /**
     * Keys for request parameters and for the values returned in broadcasts.
     */
    private static final String EXTRA_FILENAME = "com.sampledev.rokya_chamila.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_FILES_RES_ID = "com.sampledev.rokya_chamila.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.sampledev.rokya_chamila.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.sampledev.rokya_chamila.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.sampledev.rokya_chamila.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_PLAYLIST_ID = "com.sampledev.rokya_chamila.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_STATUS = "com.sampledev.rokya_chamila.PlaylistManager.extra.STATUS";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.sampledev.rokya_chamila.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.sampledev.rokya_chamila.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Where the latest status name is persisted, letting other components poll progress through
     * the static methods.
     */
    private static final String PREFERENCES_FILE = "com.sampledev.rokya_chamila.Audio69926.PlaylistManager";
    private static final String PREFERENCES_KEY_STATUS = "STATUS";

    /**
     * Shared handoff between requests: written by a successful load or expand, read by expand and
     * save. As a static field it survives a single service instance.
     */
    private static Playlist currentPlaylist;

    /**
     * Shared between the worker thread and the main-thread callbacks onStartCommand and onDestroy,
     * hence volatile. cancelled is only ever set to true within one service instance.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile PlaylistStorage storage;
    private volatile PlaylistBuilder expander;
    private volatile boolean cancelled;

    public Audio69926_PlaylistManager() {
        super("Audio69926_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Falls back to UNKNOWN when the key is absent; an unrecognised stored name makes valueOf
     * throw IllegalArgumentException.
     */
    static PlaylistStatus getStoredStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences settings = contextWrapper.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
        if(settings!=null) {
            if (settings.contains(PREFERENCES_KEY_STATUS))
                status = PlaylistStatus.valueOf(settings.getString(PREFERENCES_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        return (getStoredStatus(contextWrapper) == PlaylistStatus.EXPANDING);
    }

    /**
     * Only the two in-progress states count; once a task ends, its final status, e.g. STALE or
     * ERROR_EXPANDING, gives false.
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStoredStatus(contextWrapper);
        return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStoredStatus(contextWrapper);
        return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A running or pending storage task is cancelled on shutdown except while saving, so a
        // write in progress can complete; an active expander is cancelled regardless.
        if((status!=PlaylistStatus.SAVING) && (storage!=null) && (storage.isPending() || storage.isRunning()))
            storage.state = TaskState.CANCELLED;

        if((expander!=null) && (expander.isPending() || expander.isRunning()))
            expander.cancel();

        super.onDestroy();
    }

    /**
     * @param intent an intent whose action selects the task that should be performed.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // Called on the worker thread for each queued request in turn; later requests wait for
        // this one to return.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // Persisting LOADING first lets queries see the request even when validation fails
                // immediately.
                setStatus(PlaylistStatus.LOADING);
                final String fileName = intent.getStringExtra(EXTRA_FILENAME);
                // If the caller sends no limit, 86,400,000 ms (one day) applies.
                long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000);
                // A missing or empty file name gives ERROR_LOADING; the error broadcast includes
                // the name only if it is non-null.
                if((fileName == null) || "".equals(fileName)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                }
                else {
                    Playlist loadedPlaylist = loadPlaylist(fileName, maxAgeMilliSecs);
                    // Examined only after the read completes; a set service flag, a cancelled
                    // storage task or a cancelled expander from an earlier expand all yield
                    // CANCELLED_LOADING, discarding any playlist read.
                    if (cancelled || ( (storage!=null) && storage.isCancelled()) || ( (expander!=null) && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                    }
                    else {
                        if (loadedPlaylist!=null) {
                            if (loadedPlaylist != null) {
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // The shared playlist is updated before broadcasting, so a
                                // receiver reacting with expand or save works on it.
                                setCurrentPlaylist(loadedPlaylist);
                                broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
                                sendBroadcast(broadcastIntent);
                            }
                        }
                        else {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Reports the status loadPlaylist left: STALE, NOT_FOUND,
                            // ERROR_LOADING, FRESH when storage gave no playlist, or LOADING when
                            // the read failed without an exception.
                            broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                            broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
                            sendBroadcast(broadcastIntent);
                        }
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expansion needs a template from an earlier load or expand; without one the error
                // broadcast holds only the status.
                Playlist playlistToExpand = getCurrentPlaylist();
                if (playlistToExpand == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
                else {
                    // Kept before building so that post-build error broadcasts still carry the
                    // template's id.
                    String originalPlaylistId = playlistToExpand.getId();
                    // Absent id extras become 0, and getStringArray throws
                    // Resources.NotFoundException for that id.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String fileName = intent.getStringExtra(EXTRA_FILENAME);
                    // The save step requires the flag and a name that is not empty. A null name
                    // still passes, and savePlaylist then reports ERROR_SAVING.
                    final boolean saveAfterExpanding = !"".equals(fileName) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    Playlist expandedPlaylist;

                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistToExpand.getId());
                        expandedPlaylist = null;
                    }
                    else if (playlistToExpand == null)
                        expandedPlaylist = null;
                    else {
                        Resources resources = getResources();
                        if (resources == null)
                            expandedPlaylist = null;
                        else {
                            // Stored in the field before building, so a cancel from onStartCommand
                            // or onDestroy can reach it during addTracks or build.
                            expander = new PlaylistBuilder(playlistToExpand.getId(), playlistToExpand.getTitle());
                            if (expander == null)
                                expandedPlaylist = null;
                            else {
                                String[] filesResArr = resources.getStringArray(filesResId);
                                String[] titlesResArr = resources.getStringArray(titlesResId);
                                String[] descrResArr = resources.getStringArray(descriptionsResId);
                                String[] trackTypesResArr = resources.getStringArray(trackTypesResId);

                                // Source, play mode and owner are carried over from the template;
                                // the tracks come from the four resource arrays.
                                expandedPlaylist =
                                        expander.setDescription(playlistToExpand.getDescription())
                                                .setSource(playlistToExpand.getSource())
                                                .setPlayMode(playlistToExpand.getPlayMode())
                                                .setOwner(playlistToExpand.getOwner())
                                                .addTracks(filesResArr, titlesResArr, descrResArr, trackTypesResArr)
                                                .build();
                            }
                        }
                    }

                    // A cancel that reaches the builder while it runs takes precedence over the
                    // built playlist.
                    if ((expander != null) && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, originalPlaylistId);
                    }
                    else if (cancelled) {
                        // CANCELLED_EXPANDING was reported before the build.
                    }
                    else if (expandedPlaylist == null) {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, originalPlaylistId);
                    }
                    else {
                        // On success the status becomes EXPANDED, the shared playlist is replaced
                        // and its id is broadcast before any requested save begins.
                        setStatus(PlaylistStatus.EXPANDED);
                        if (expandedPlaylist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            setCurrentPlaylist(expandedPlaylist);
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
                            sendBroadcast(broadcastIntent);
                        }
                        if(saveAfterExpanding)
                            savePlaylist(expandedPlaylist, fileName);
                    }
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Setting SAVING here, ahead of savePlaylist, makes onDestroy treat the request as
                // a save from the start.
                setStatus(PlaylistStatus.SAVING);
                final String fileName = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(Audio69926_PlaylistManager.getCurrentPlaylist(), fileName);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Called on the main thread for each start request before it is queued, so a cancel acts
        // while the worker is mid-task. The cancel intent still reaches onHandleIntent later and
        // is ignored there.
        if((intent!=null) && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (storage != null)
                storage.state = TaskState.CANCELLED;
            if (expander != null)
                expander.cancel();
            // Ending the service triggers onDestroy, which inspects the task objects again.
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private Playlist loadPlaylist(String fileName, long maxAgeMilliSecs) {
        Playlist playlist = null;

        this.storage = new PlaylistStorage();
        if (this.storage != null) {
            try {
                // The current time is read before the read starts, so age counts from that moment.
                // With timestamp 5,000, now 65,000 and limit 30,000, elapsed is 60,000, giving
                // STALE. A limit of 0 or below disables the check, and a future timestamp is STALE
                // while the limit applies.
                long currentTime = System.currentTimeMillis();
                storage.read(this, fileName);

                // A cancelled or failed read that throws nothing sets no status, leaving LOADING
                // in place.
                if (!storage.isCancelled() && !storage.isFailed()) {
                    long elapsedTime = currentTime - storage.timestamp;
                    if ((maxAgeMilliSecs <= 0) || ((elapsedTime >= 0) && (elapsedTime <= maxAgeMilliSecs))) {
                        playlist = storage.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else
                        setStatus(PlaylistStatus.STALE);
                }
            } catch (FileNotFoundException fileNotFoundException) {
                // Caught ahead of the general IOException, which it extends, so a missing file is
                // reported as NOT_FOUND.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioException) {
                ioException.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Reports ERROR_SAVING without creating a storage object when the playlist is null or the name
     * is null or empty.
     */
    private void savePlaylist(Playlist playlist, String fileName) {
        if ((null == playlist) || (null == fileName) || ("".equals(fileName))) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
        }
        else {
            setStatus(PlaylistStatus.SAVING);
            // The new writer replaces the field, so a cancel request can flag it, while onDestroy
            // spares it because status is SAVING.
            this.storage = new PlaylistStorage(playlist);
            if (this.storage == null) {
                return;
            }
            else {
                try {
                    storage.write(this, fileName);
                    setStatus(PlaylistStatus.SAVED);
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
                    sendBroadcast(broadcastIntent);
                    // Leaving here avoids the failure tail below, which is reached only through an
                    // IOException.
                    return;
                } catch (IOException ioException) {
                    ioException.printStackTrace();
                }
            }
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
        }
    }

    /**
     * Updates the field before persisting because the broadcasts read it, so each caller sets a
     * status before broadcasting. commit is synchronous, so the stored value is current before the
     * result broadcast goes out.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;

        SharedPreferences settings = getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
        if(settings!=null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString(PREFERENCES_KEY_STATUS, newStatus.name());
                editor.commit();
            }
        }
    }

    /**
     * The status name identifies the failure; the file name and playlist id are attached only when
     * non-null, so a missing extra means that value was unknown.
     */
    private void broadcastError(String fileName, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if(fileName!=null)
            broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
        if(playlistId!=null)
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        sendBroadcast(broadcastIntent);
    }
}
