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
 * Runs LOAD, EXPAND and SAVE one at a time on the IntentService worker thread, while CANCEL is
 * acted on in onStartCommand. Status is persisted under this class's own preferences file, so
 * other components can query it through the static methods.
 */
public class Audio69931_PlaylistManager extends IntentService {
	
	// The playlist managed by this Service.
	private static Playlist currentPlaylist;
	
	// The name of the SharedPreferences file.
	private static final String PREFS_NAME = "com.sampledev.rokya_chamila.Audio69931.PlaylistManager";
	// The name of the Preferences item reflecting the state of this Service.
	private static final String PREFS_STATUS = "STATUS";

	// Use this object to save and load Playlist objects.
	private volatile PlaylistStorage file;
	// Use this object to create and expand Playlist objects.
	private volatile PlaylistBuilder expander;
	// Indicates whether a Playlist's managment is currently being cancelled.
	private volatile boolean cancelled;
	/**
	 * This holds the last status written by setStatus. broadcastError reports it, so set the
	 * status before broadcasting.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Provides external classes with the current Playlist object.
	 */
	static Playlist getPlaylist() { return currentPlaylist; };

	/**
	 * Calls back synchronously, in the work thread, to load a Playlist from a
	 * file. Handles broadcasts directly.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist result = null;
		file = new PlaylistStorage();
		if (file != null) {
			try {
				long currentTime = System.currentTimeMillis();
				file.read(this, filename);
				// A cancelled or failed open returns null without changing status, so the caller
				// still sees LOADING.
				if (!(file.isCancelled() || file.isFailed())) {
					long age = currentTime - file.timestamp;
					// A maxAgeMillis of zero or less turns expiry off. A negative age means the
					// file timestamp is later than now, which also counts as stale. With the
					// default of 86,400,000 ms, a file written 25 hours ago has an age of
					// 90,000,000 ms and is not read.
					if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
						// Playlist file is older than expiry time in msec.
						setStatus(PlaylistStatus.STALE);
					} else {
						// The playlist is read before FRESH is set, so an IOException here leaves
						// ERROR_LOADING instead.
						result = file.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			} catch(FileNotFoundException exc) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException exc) {
				exc.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return result;
	}
	
	/**
	 * Returns the PlaylistStatus saved in the application's SharedPreferences.
	 */
	static PlaylistStatus readStatus(ContextWrapper cw) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = cw.getSharedPreferences(
		PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains(PREFS_STATUS)) {
			// valueOf throws IllegalArgumentException when the stored text matches no
			// PlaylistStatus constant, so renaming a constant breaks reading a status saved under
			// the old name.
			status = PlaylistStatus.valueOf(prefs.getString(PREFS_STATUS,
					PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	static void setPlaylist(Playlist playlist) {
		Audio69931_PlaylistManager.currentPlaylist = playlist;
	}

	/**
	 * Saves a Playlist to file.
	 * 
	 * After the file has been saved, it will broadcast the filename.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		// A null playlist, or a null or empty filename, falls through to ERROR_SAVING and an error
		// broadcast.
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			file = new PlaylistStorage(playlist);
			if (file == null) return;
			try {
				file.write(this, filename);
				setStatus(PlaylistStatus.SAVED);
				Intent intent = new Intent();
				intent.setAction(
				"com.sampledev.rokya_chamila.Audio69931.PlaylistManager.broadcast.PLAYLIST_SAVED");
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.putExtra(
				"com.sampledev.rokya_chamila.PlaylistManager.extra.FILENAME",
				filename);
				sendBroadcast(intent);
				return;
			} catch (IOException exc) {
				exc.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(PREFS_STATUS, status.name());
				// commit writes synchronously, so readStatus sees the new value once setStatus
				// returns.
				editor.commit();
			}
		}
	}

	/**
	 * Issues a broadcast to signal that an Intent has failed.
	 */
	private void broadcastError(String filename, String playlistId) {
		// FILENAME and PLAYLIST_ID are added only when non-null.
		Intent intent = new Intent();
		intent.setAction(
		"com.sampledev.rokya_chamila.Audio69931.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(
		"com.sampledev.rokya_chamila.PlaylistManager.extra.STATUS",
		status.name());
		if (filename != null) {
			intent.putExtra(
			"com.sampledev.rokya_chamila.PlaylistManager.extra.FILENAME",
			filename);
		}
		if (playlistId != null) {
			intent.putExtra(
			"com.sampledev.rokya_chamila.PlaylistManager.extra.PLAYLIST_ID",
			playlistId);
		}
		sendBroadcast(intent);
	}

	/**
	 * Returns true while the Service is expanding content.
	 */
	static boolean isExpanding(ContextWrapper cw) {
		return (readStatus(cw) == PlaylistStatus.EXPANDING);
	}

	/**
	 * Returns true while the Service is loading or expanding content.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper cw) {
		PlaylistStatus status = readStatus(cw);
		return (status == PlaylistStatus.LOADING ||
				status == PlaylistStatus.EXPANDING);
	}

	/**
	 * Returns true while the Service is saving or expanding content.
	 */
	static boolean isSavingOrExpanding(ContextWrapper cw) {
		PlaylistStatus status = readStatus(cw);
		return (status == PlaylistStatus.SAVING
				|| status == PlaylistStatus.EXPANDING);
	}

	/**
	 * Creates an Audio69931_PlaylistManager Service class.
	 */
	public Audio69931_PlaylistManager() {
		super("Audio69931_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * Handles any clean-up for the Service.
	 * 
	 * Makes sure that any pending LOAD or EXPAND Intent handlers terminate
	 * cleanly. A pending SAVE Intent handler is left to continue.
	 */
	@Override
	public void onDestroy() {
		// A save in progress is left to finish. The file field holds either a loader or a saver.
		if (status != PlaylistStatus.SAVING &&
				file != null && (file.isPending() || file.isRunning())) {
			file.state = TaskState.CANCELLED;
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) expander.cancel();
		super.onDestroy();
	}

	/**
	 * Handles incoming Intents.
	 * Services Intents by calling methods synchronously on the worker thread.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		boolean saveAfterExpanding = false;
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.sampledev.rokya_chamila.Audio69931.PlaylistManager.action.LOAD"
			.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(
				"com.sampledev.rokya_chamila.PlaylistManager.extra.FILENAME");
				final long maxAgeMillisecs = intent.getLongExtra(
				"com.sampledev.rokya_chamila.PlaylistManager.extra.MAX_AGE_MILLISECS",
				86400000L);  // Default value of 24 hours.
				
				if (filename != null && !"".equals(filename)) {
					Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
					// CANCEL is handled on the main thread while this load runs, so the flags are
					// checked only afterwards. A cancelled load reports CANCELLED_LOADING and
					// leaves currentPlaylist unchanged, even when a playlist was read.
					if (!cancelled &&
							(file == null || !file.isCancelled()) &&
							(expander == null || !expander.isCancelled())) {
						if (playlist != null) {
							if (playlist != null) {
								Intent newintent = new Intent();
								newintent.setAction(
								"com.sampledev.rokya_chamila.Audio69931.PlaylistManager.broadcast.PLAYLIST_LOADED");
			    				newintent.addCategory(Intent.CATEGORY_DEFAULT);
			    				// Assigned before the broadcast so receivers calling getPlaylist
			    				// get the new playlist.
			    				currentPlaylist = playlist;
			    				newintent.putExtra(
			        			"com.sampledev.rokya_chamila.PlaylistManager.extra.FILENAME",
			        			filename);
			    				sendBroadcast(newintent);
			    			}
						} else {
							// STATUS tells receivers whether the file was stale, missing or
							// unreadable.
							Intent newintent = new Intent();
							newintent.setAction(
							"com.sampledev.rokya_chamila.Audio69931.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
		    				newintent.addCategory(Intent.CATEGORY_DEFAULT);
			   				newintent.putExtra(
		    			    "com.sampledev.rokya_chamila.PlaylistManager.extra.STATUS",
	        				status.name());
			   				newintent.putExtra(
			        		"com.sampledev.rokya_chamila.PlaylistManager.extra.FILENAME",
			        		filename);
		    				sendBroadcast(newintent);
						}
					} else {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if ("com.sampledev.rokya_chamila.Audio69931.PlaylistManager.action.EXPAND"
			.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				String playlistId = null;
				Playlist playlist = null;
				// Work on a snapshot of the shared playlist.
				Playlist snapshot = currentPlaylist;
				if (snapshot != null) {
					playlistId = snapshot.getId();
					
					// Each resource id defaults to 0, which names no resource, so getStringArray
					// below throws Resources.NotFoundException unless the sender supplies all four
					// ids.
					final int filesResId = intent.getIntExtra(
					"com.sampledev.rokya_chamila.PlaylistManager.extra.FILES_RES_ID",
					0);
					final int titlesResId = intent.getIntExtra(
					"com.sampledev.rokya_chamila.PlaylistManager.extra.TITLES_RES_ID",
					0);
					final int descriptionsResId = intent.getIntExtra(
					"com.sampledev.rokya_chamila.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					0);
					final int trackTypesResId = intent.getIntExtra(
					"com.sampledev.rokya_chamila.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					0);
					final String filename = intent.getStringExtra(
					"com.sampledev.rokya_chamila.PlaylistManager.extra.FILENAME");
					// "".equals(null) is false, so a missing filename still sets the flag, and
					// savePlaylist then reports ERROR_SAVING.
					saveAfterExpanding = (!"".equals(filename) &&
						intent.getBooleanExtra(
						"com.sampledev.rokya_chamila.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
						false));
					// cancelled is only ever set to true, so after CANCEL every later LOAD or
					// EXPAND handled by this instance reports cancellation.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, snapshot.getId());
					} else if (snapshot != null) {
						Resources res = getResources();
						if (res != null) {
							expander = new PlaylistBuilder(
							snapshot.getId(), snapshot.getTitle());
							if (expander != null) {
								String[] files =
								res.getStringArray(filesResId);
								String[] titles =
								res.getStringArray(titlesResId);
								String[] descriptions =
								res.getStringArray(descriptionsResId);
								String[] trackTypes =
								res.getStringArray(trackTypesResId);
								playlist = expander
								.setDescription(snapshot.getDescription())
								.setSource(snapshot.getSource())
								.setPlayMode(snapshot.getPlayMode())
								.setOwner(snapshot.getOwner())
								.addTracks(files, titles, descriptions, trackTypes)
								.build();
							}
						}
					}
					// Cancellation is checked before the result, so a cancel during build reports
					// CANCELLED_EXPANDING even if build returned a playlist.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (cancelled) {
						// CANCELLED_EXPANDING was reported before the build.
					} else if (playlist == null) {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					} else {
						setStatus(PlaylistStatus.EXPANDED);
						if (playlist != null) {
							Intent newintent = new Intent();
							newintent.setAction(
							"com.sampledev.rokya_chamila.Audio69931.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
		    				newintent.addCategory(Intent.CATEGORY_DEFAULT);
		    				currentPlaylist = playlist;
		    				newintent.putExtra(
		        			"com.sampledev.rokya_chamila.PlaylistManager.extra.PLAYLIST_ID",
		        			playlist.getId());
		    				sendBroadcast(newintent);
		    			}
						if (saveAfterExpanding) {
							// This runs after the EXPANDED broadcast and moves the status on to
							// SAVING, then SAVED or ERROR_SAVING.
							savePlaylist(playlist, filename);
						}
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			} else if ("com.sampledev.rokya_chamila.Audio69931.PlaylistManager.action.SAVE"
			.equals(action)) {
				// The status reads SAVING from the start, so onDestroy leaves this save alone.
				setStatus(PlaylistStatus.SAVING);
				final String filename = intent.getStringExtra(
				"com.sampledev.rokya_chamila.PlaylistManager.extra.FILENAME");
				savePlaylist(currentPlaylist, filename);
			} else if ("com.sampledev.rokya_chamila.Audio69931.PlaylistManager.action.CANCEL"
			.equals(action)) {
				// Cancellation is handled in onStartCommand().
            }
		}
	}
	
	/**
	 * Handles Intents sent using Context.startService();
	 * The problem is that onHandleIntent() is run on the worker thread and
	 * cannot, therefore, handle Intents that signal cancellation of an active
	 * operation. This method handles these Intents.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.sampledev.rokya_chamila.Audio69931.PlaylistManager.action.CANCEL"
			.equals(action)) {
				cancelled = true;  // Required for yet-to-start operations.
				if (file != null) {
					file.state = TaskState.CANCELLED;
				}
				if (expander != null) expander.cancel();
				stopSelf();  // Inhibits any further processing of Intents.
			}
		}
		// The superclass queues every Intent, CANCEL included, for onHandleIntent, where CANCEL
		// does nothing.
		return super.onStartCommand(intent, flags, startId);
	}

}
