/*
 * A list screen for one fixed set of tracks that drives a bound AudioService, and an
 * AudioCacheService where one is connected. onCreate either builds the playlist at once from
 * resource arrays or asks Audio69926_PlaylistManager to load or expand it; the answers arrive
 * through PlaylistManagerReceiver. onStart binds the service and registers three receivers, and
 * onStop saves the playlist, unbinds and unregisters. Buttons, list taps and menus become intents
 * to the audio, cache or ringtone services. Shuffle and repeat modes are kept in shared
 * preferences and copied onto both the activity's and the service's playlists. Track info runs
 * through a progress dialog, a background metadata task and a result dialog.
 */
package com.ZenvaVex.rokya_chamila;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

@SuppressWarnings("deprecation")
public class Audio69926 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Static, so one instance serves every Audio69926; onCreate only uses it to resolve the action
	 * bar style.
	 */
	private static ThemeProvider themeStyler = new ThemeProvider();

	/**
	 * Name given to every playlist this activity builds, in onCreate and in expandPlaylist.
	 */
	private static final String PLAYLIST_ID = "Audio69926/playlist_492302_503402_69926";
	/**
	 * The one file name sent to the playlist manager with LOAD, EXPAND and SAVE requests.
	 */
	private static final String PLAYLIST_FILENAME = "Audio69926_playlist.json";

	private static final String SHARE_HISTORY_FILENAME = "share_history.xml";

	/**
	 * Shuffle and repeat modes live in this named preference file. List position and player state
	 * go to getPreferences, the activity's own file, so the two sets are read from different
	 * stores.
	 */
	private static final String PREFS_NAME = "com.sampledev.rokya_chamila.AudioActivity";
	private static final String PREFS_REPEAT_MODE = "REPEAT_MODE";
	private static final String PREFS_PLAYLIST_MODE = "PLAYLIST_MODE";
	private static final String PREFS_PLAYER_STATE = "playerState";
	private static final String PREFS_CURRENT_TRACK = "currentTrack";
	private static final String PREFS_LIST_INDEX = "listIndex";
	private static final String PREFS_LIST_TOP = "listTop";

	/**
	 * Package-visible because PlaylistManagerReceiver replaces it. It stays null until a
	 * synchronous build or a manager broadcast sets it.
	 */
	Playlist playlist;
	/**
	 * -1 marks that the theme index has not been looked up yet.
	 */
	int themeIndex = -1;
	private PlayerType playerType = PlayerType.STREAM;
	/**
	 * One Toast is reused by showToast, so fast mode toggles replace the message instead of
	 * queueing several toasts.
	 */
	private Toast toast = null;

	/**
	 * These flags gate both which context menu entries onCreateContextMenu adds and whether
	 * onContextItemSelected acts on them.
	 */
	private boolean ringtoneMenuEnabled = true;
	private boolean notificationMenuEnabled = true;
	private boolean alarmMenuEnabled = true;
	private boolean shareMenuEnabled = true;
	private boolean shareActionEnabled = true;

	/**
	 * Built when the activity object is constructed; track info runnables are posted to it instead
	 * of being run inline.
	 */
	private final Handler uiHandler = new Handler();

	private ImageButton playButton;
	private ImageButton pauseButton;

	private TextView trackTitleView;
	/**
	 * The time view and seek bar are package-visible for the receivers, runnables and listeners.
	 * Views are looked up lazily, and seekBar and trackTitleView are dropped in onStop.
	 */
	TextView timeCurrentView;
	private TextView timeTotalView;
	SeekBar seekBar;
	/**
	 * Non-null only after onCreateOptionsMenu has kept the refresh item. Until then, progress
	 * requests wait in progressPending.
	 */
	private MenuItem refreshMenuItem;

	private ImageView frostingView;

	/**
	 * Dialog ids used with showDialog; onCreateDialog builds each one and onPrepareDialog fills or
	 * starts it.
	 */
	private static final int DIALOG_ABOUT = 0;
	static final int DIALOG_TRACK_INFO = 2;
	static final int DIALOG_GETTING_TRACK_INFO = 3;

	/**
	 * Survives recreation under StartProgressWhenActionReady.
	 */
	private boolean progressPending;
	/**
	 * Keeps the refresh menu item; set when the playlist can be expanded.
	 */
	private boolean needRefreshAction;
	/**
	 * Set from Playlist.isExpandable over the track type and file arrays. It decides between a
	 * manager-driven playlist and a synchronous one, and whether onRestart and onStop talk to the
	 * manager.
	 */
	private boolean playlistExpandable;
	private boolean retainingConfig;
	/**
	 * While true, refreshList may start track 0 once and then clears it; onCreate starts it as
	 * false.
	 */
	boolean needsInitialLoad;
	/**
	 * List scroll state taken in onRestoreInstanceState and applied once in onResume, after which
	 * it is set back to null.
	 */
	private Parcelable savedListState;
	/**
	 * Added to adapter positions to get playlist indices, and subtracted again when scrolling to
	 * the current track.
	 */
	private int listOffset;
	private int displayRotation = -1;

	/**
	 * The track info fields are saved in onSaveInstanceState and read back in onCreate, so an open
	 * dialog survives recreation.
	 */
	boolean showingTrackInfo;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	private View trackInfoView;
	/**
	 * The item whose info is requested. onPrepareDialog reads it to pick a task, it is saved as
	 * GettingTrackInfo, and a non-null value at creation sets loadingTrackInfo.
	 */
	AudioItem pendingTrackInfoItem;
	/**
	 * The running metadata task, cancelled with interruption in onDestroy.
	 */
	TrackInfoTask trackInfoTask;
	int trackInfoScrollY;
	private Audio69926CacheSyncTask backgroundTask;

	/**
	 * Each connection is given this activity. playerConnection is bound in onStart or playTrack
	 * and unbound in onStop.
	 */
	private ServiceConnection playerConnection = new AudioServiceConnection(this);
	private ServiceConnection cacheConnection = new Audio69926CacheServiceConnection(this);
	AudioService audioService;
	AudioCacheService audioCacheService;
	/**
	 * serviceConnected and serviceBindRequested together stop onStart and playTrack from binding
	 * twice; onStop clears both after unbinding.
	 */
	boolean serviceConnected = false;
	private boolean serviceBindRequested = false;
	boolean cacheBound;
	private Audio69926$PlaylistManagerReceiver playlistManagerReceiver;
	private Audio69926$AudioServiceReceiver audioServiceReceiver;
	private Audio69926$SetRingtoneReceiver setRingtoneReceiver;
	private static boolean enabled = true;
	boolean blinkVisible = false;

	Audio69926_PlaylistManager playlistLoader;
	/**
	 * startTimeBlink and stopTimeBlink start and stop this runner, which drives the blink runnable
	 * for the paused time display.
	 */
	DelayedRunner timeBlinker = new DelayedRunner(new Audio69926BlinkRunnable(this));

	/**
	 * refreshSeekBar posts this runnable once, 1000 ms later, when the service is playing.
	 */
	Runnable seekBarUpdater = new Audio69926ProgressUpdateRunnable(this);

	/**
	 * Builds the share text for one item. The non-empty fields among artist, album and genre go in
	 * parentheses in that order, links get their URI appended, and an item with no title falls
	 * back to its URI or an empty string. The result is always passed through the listening_to
	 * format, even for a null item.
	 */
	private String describeTrack(AudioItem item) {
		String result = "";
		if (item != null) {
			// listening to "track title"
			//
			// listening to "track title" (<artist>)
			// listening to "track title" (<artist>, <album>)
			// listening to "track title" (<artist>, <album>, <genre>)
			// listening to "track title" (<album>)
			// listening to "track title" (<album>, <genre>)
			// listening to "track title" (<genre>)
			//
			// Streams additionally get their URI appended.
			result = item.getTitle();
			// Example: title Song, artist A, no album, genre G gives "Song (A, G)"; if the item is
			// a link, a space and its URI follow.
			if ((result != null) && (result.length() > 0)) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String genre = item.getGenre();
				boolean hasArtist = ((artist != null) && (artist.length() > 0));
				boolean hasAlbum = ((album != null) && (album.length() > 0));
				boolean hasGenre = ((genre != null) && (genre.length() > 0));
				if (hasArtist || hasAlbum || hasGenre) {
					result += " (";
					if (hasArtist) {
						result += artist;
						if (hasAlbum) {
							result += ", " + album;
						}
						if (hasGenre) {
							result += ", " + genre;
						}
					} else if (hasAlbum) {
						result += album;
						if ((genre != null) && (genre.length() > 0)) {
							result += ", " + genre;
						}
					} else if (hasGenre) {
						result += genre;
					}
					result += ")";
				}
				if (item.isLink()) {
					if (result.length() > 0) {
						result += " ";
					}
					result += item.getUri();
				}
			} else {
				// Without a title the URI is used alone, and a null or empty URI becomes an empty
				// string so the format argument is never null.
				result = item.getUri();
				if ((result != null) && (result.length() > 0)) {
					result = item.getUri();
				} else {
					result = "";
				}
			}
		}
		return getString(R.string.listening_to, result);
	}

	// Return a string (localized) identifying the specified ringtone type.
	private String getRingtoneTypeName(int type) {
		// Any type other than ringtone, notification or alarm throws IllegalArgumentException; the
		// callers here pass only those three constants.
		String result = "";
		switch (type) {
			case RingtoneManager.TYPE_RINGTONE:
				result = getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				result = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				result = getString(R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}
		return result;
	}

	// Make the specified item the default for the specified ringtone type.
	private void assignRingtone(int listIndex, int ringtoneType) {
		// The checks run in order: external storage mounted, a playlist present, a valid index,
		// not a live stream, and phone service for ringtones. The first one that fails shows a
		// toast and returns without starting the service.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			String msg = getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType));
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
			return;
		}
		if (playlist == null) {
			String msg = getString(R.string.error_no_playlist);
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
			return;
		}
		AudioItem item = playlist.isValidIndex(listIndex) ? playlist.getItem(listIndex) : null;
		if (item == null) {
			String msg = getString(R.string.error_could_not_get_selected_item);
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
			return;
		}
		if (item.getType().isLive()) {
			String msg = getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType));
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
			return;
		}
		// Without phone service only the ringtone type is refused; notification and alarm sounds
		// still go ahead.
		if (!hasPhoneService()) {
			if (ringtoneType == RingtoneManager.TYPE_RINGTONE) {
				int msgId = R.string.unable_to_set_ringtone_on_wifi;
				Toast.makeText(this, msgId, Toast.LENGTH_LONG).show();
				return;
			}
		}
		// The item, the playlist folder and the type are handed to SetRingtoneService; its outcome
		// comes back as a broadcast to SetRingtoneReceiver.
		Intent intent = new Intent(this, SetRingtoneService.class);
		intent.putExtra("com.sampledev.rokya_chamila.SetRingtoneService.AUDIO_ITEM", item);
		intent.putExtra("com.sampledev.rokya_chamila.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
		intent.putExtra("com.sampledev.rokya_chamila.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
		startService(intent);
	}

	/**
	 * maxAge is sent in milliseconds as MAX_AGE_MILLISECS. PlaylistManagerReceiver handles
	 * PLAYLIST_LOADED, and for PLAYLIST_NOT_LOADED it falls back to expandPlaylist.
	 */
	private void loadPlaylist(long maxAge) {
		Intent intent = new Intent("com.sampledev.rokya_chamila.Audio69926.PlaylistManager.action.LOAD", null, this, Audio69926_PlaylistManager.class);
		intent.putExtra("com.sampledev.rokya_chamila.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		intent.putExtra("com.sampledev.rokya_chamila.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}

	/**
	 * Does nothing for a null list view. The first call creates the PlaylistAdapter; later calls
	 * swap in the current playlist, so receivers can call it after replacing the playlist.
	 */
	void refreshList(ListView listView) {
		if (listView != null) {
			// Set up or refresh the track list
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio69926));
			} else {
				// The cast assumes the adapter set above, a PlaylistAdapter, is still in place.
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			// Restore the position in the list
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				// Reads the position saved by saveListPosition, 0 and 0 when absent. The restore
				// uses getListView, not the listView argument.
				int listIndex = prefs.getInt(PREFS_LIST_INDEX, 0);
				int listTop = prefs.getInt(PREFS_LIST_TOP, 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}

			if (needsInitialLoad && (playlist != null) && (audioService != null)) {
				// Track 0 starts when the service reports a start pending, or when it is stopped
				// and holds a different playlist.
				boolean isSamePlaylist = playlist.matches(audioService.getPlaylist());
				// Start playing if the service wants to
				if (audioService.isStartPending() || (audioService.isStopped() && !isSamePlaylist)) {
					playTrack(0);
				}
				// Cleared whether or not playback started, so the autoplay check runs only once
				// per activation.
				needsInitialLoad = false;
			}
		}
	}

	/**
	 * A mode other than SHUFFLE shows the shuffle-off icon; a missing indicator view is skipped.
	 */
	private void updateShuffleIndicator(PlayMode mode) {
		ImageView playModeView = (ImageView) findViewById(R.id.indicator_shuffle);
		if (playModeView != null) {
			switch (mode) {
				case SEQUENTIAL:
					playModeView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
				case SHUFFLE:
					playModeView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
					break;
				default:
					playModeView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
			}
		}
	}

	/**
	 * The activity's playlist is shuffled every time SHUFFLE is chosen, and it is null-checked,
	 * like the service's playlist.
	 */
	private void setPlaylistMode(PlayMode mode, String msg) {
		boolean isShuffleOn = (mode == PlayMode.SHUFFLE);
		if (playlist != null) {
			playlist.setPlayMode(mode);
			if (isShuffleOn) {
				playlist.shuffle();
			}
		}
		// The service's playlist is shuffled only in SHUFFLE mode, and only when its order differs
		// from the activity playlist's or there is no activity playlist; an order the activity
		// playlist already shares is left as is.
		Playlist servicePlaylist = (audioService != null) ? audioService.getPlaylist() : null;
		if (servicePlaylist != null) {
			servicePlaylist.setPlayMode(mode);
			boolean needsShuffling = false;
			if (mode == PlayMode.SHUFFLE) {
				if (playlist != null) {
					needsShuffling = !servicePlaylist.hasSameOrder(playlist);
				} else {
					needsShuffling = true;
				}
			}
			if (needsShuffling) {
				servicePlaylist.shuffle();
			}
		}
		updateShuffleIndicator(mode);
		// Save to preferences so it can be restored when the activity re-starts
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		// The enum name is stored, and getPlaylistMode reads it back with valueOf.
		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) {
				ed.putString(PREFS_PLAYLIST_MODE, mode.name());
				ed.commit();
			}
		}

		// Options menu callers pass null, so no toast is shown for menu choices.
		if ((msg != null) && (msg.length() > 0)) {
			showToast(msg);
		}
	}

	private void updateRepeatIndicator(RepeatMode mode) {
		ImageView repeatModeView = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatModeView != null) {
			switch (mode) {
				case OFF:
					repeatModeView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
				case ONE_TRACK:
					repeatModeView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
					break;
				case ALL_TRACKS:
					repeatModeView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
					break;
				default:
					repeatModeView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
			}
		}
	}

	// Sets the repeat mode on both the service and the playlist.
	private void setRepeatMode(RepeatMode mode, String msg) {
		// The service gets the mode directly and the activity playlist separately, so each one
		// holds the new mode even when they are different objects.
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		updateRepeatIndicator(mode);
		// Save to preferences so it can be restored when the activity re-starts
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) {
				ed.putString(PREFS_REPEAT_MODE, mode.name());
				ed.commit();
			}
		}

		if ((msg != null) && (msg.length() > 0)) {
			showToast(msg);
		}
	}

	/**
	 * Null or empty messages are dropped; otherwise the shared toast's text is replaced and shown
	 * again.
	 */
	private void showToast(String msg) {
		if ((msg != null) && (msg.length() > 0)) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(msg);
				toast.show();
			}
		}
	}

	/**
	 * The pause button shows only when the caller reports playing and the service is on this
	 * playlist; otherwise the play button shows. Of the two buttons found, one is visible and the
	 * other gone.
	 */
	void updatePlayPauseButtons(boolean isPlaying) {
		boolean visible = isPlaying && isPlayingPlaylist();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (visible) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (visible) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	// Report whether the cache service holds a local copy of the given track
	boolean isCached(String uri) {
		// Returns false without touching the file system when no cache service is bound or the URI
		// is null or empty.
		return (audioCacheService != null) && (uri != null) && (uri.length() > 0) && new File(audioCacheService.getFilePath(uri)).exists();
	}

	// Play the track at the specified index.
	void playTrack(int listIndex) {
		// The activity playlist's current index moves even when no service is bound; nothing else
		// happens in that case.
		if (playlist != null) {
			playlist.setCurrentIndex(listIndex);
		}
		// getListAdapter must be non-null here; the item is only checked for null before the play
		// request.
		AudioItem item = (AudioItem) getListAdapter().getItem(listIndex);
		if (item != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.applyPlaylist();
				audioService.setResumeEnabled(false);
				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra("com.sampledev.rokya_chamila.extra.TRACK_INDEX", listIndex);
				startService(intent);
				// Dropping the cached title view makes the next refreshSeekBar set the title from
				// the service's now-playing text.
				trackTitleView = null;
				// When not connected, the same play intent is also used to bind. When connected,
				// the seek bar is refreshed at once.
				if (!serviceConnected) {
					serviceBindRequested = true;
					bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
				} else {
					refreshSeekBar();
				}
			}
		}
	}

	/**
	 * Static so the receivers can call it. It hands newPlaylist to the service while keeping the
	 * service's playback position. With no service or a null newPlaylist nothing happens. With a
	 * service that holds no playlist, newPlaylist is simply applied. A service playlist unrelated
	 * to both returns without any change.
	 */
	static void mergePlaylist(Audio69926 activity, Playlist newPlaylist) {
		if (activity.audioService != null) {
			if (newPlaylist != null) {
				Playlist oldPlaylist = activity.audioService.getPlaylist();
				if (oldPlaylist != null) {
					Playlist.initialize();
					boolean copied = false;
					// The receivers assign activity.playlist = newPlaylist before calling, so here
					// the service playlist is compared with the new object itself.
					if (oldPlaylist.sameAs(activity.playlist)) {
						copied = true;
					} else if (oldPlaylist.matches(newPlaylist)) {
						copied = true;
						int listIndex = oldPlaylist.getCurrentIndex();
						// The old index is kept only if its item is still the service's current
						// item. Otherwise the current item is searched for in the new list, first
						// as an item and then by URI. Example: old index 3, service on item Y, Y
						// found at 5 in the new list, so 5 is used; if Y is not found the index
						// stays -1 and the new playlist's index is left as built.
						if ((listIndex == -1) || (!AudioItem.isSame(oldPlaylist.getItem(listIndex), activity.audioService.getCurrentItem()))) {
							AudioItem currentItem = activity.audioService.getCurrentItem();
							if (currentItem != null) {
								listIndex = newPlaylist.indexOf(currentItem);
								if (listIndex == -1) {
									listIndex = newPlaylist.indexOf(currentItem.getUri());
								}
							} else {
								listIndex = -1;
							}
						}
						if (newPlaylist.isValidIndex(listIndex)) {
							newPlaylist.setCurrentIndex(listIndex);
						}
					} else {
						// The service is playing an unrelated playlist; leave it alone
						return;
					}
					if (copied) {
						// Retain the playback state from the old object
						PlayerState state = activity.audioService.getPlayerState();
						// Both branches that reach here set copied, so the service's player state
						// is always carried over to the new playlist.
						newPlaylist.setPlayerState(state);
					}
				}
				// Now have the service use the new playlist
				activity.audioService.setPlaylist(newPlaylist);
				activity.audioService.applyPlaylist();
			}
		}
	}

	// Display the total time for the current track
	private void setTotalTime(String time) {
		// The view is looked up lazily and cached; nothing is shown if the layout lacks it.
		if (timeTotalView == null) {
			timeTotalView = (TextView) findViewById(R.id.time_total);
		}
		if (timeTotalView != null) {
			timeTotalView.setText(time);
		}
	}

	// Display the current time for the current track
	void setCurrentTime(String time) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(time);
		}
	}

	// Display the title for the current track
	String statusText;
	/**
	 * statusText is stored even when no title view exists, so the receivers' no_track checks and
	 * onSaveInstanceState still see it.
	 */
	final void setTrackTitle(String title) {
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	// Expand, synchronize and refresh the playlist.
	final void expandPlaylist() {
		// Try to expand the playlist in the background. Expect a broadcast to
		// report the results.
		Intent intent = new Intent("com.sampledev.rokya_chamila.Audio69926.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio69926_PlaylistManager.class);
		// Builds an empty playlist shell with the name and saved modes and publishes it as the
		// manager's current playlist before the EXPAND request. The PLAYLIST_EXPANDED handler
		// later reads it back from getCurrentPlaylist.
		Playlist pl = new PlaylistBuilder(this).setName(PLAYLIST_ID).setSource(PlaylistSource.AUTOMATIC).setPlayMode(getPlaylistMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
		if (pl != null) {
			// The four resource arrays describe the tracks, and SAVE_AFTER_EXPANDING asks for the
			// result to be written to PLAYLIST_FILENAME.
			Audio69926_PlaylistManager.setCurrentPlaylist(pl);
			intent.putExtra("com.sampledev.rokya_chamila.PlaylistManager.extra.FILES_RES_ID", R.array.Audio69926_track_files);
			intent.putExtra("com.sampledev.rokya_chamila.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio69926_track_titles);
			intent.putExtra("com.sampledev.rokya_chamila.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio69926_track_descriptions);
			intent.putExtra("com.sampledev.rokya_chamila.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio69926_track_types);
			intent.putExtra("com.sampledev.rokya_chamila.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
			intent.putExtra("com.sampledev.rokya_chamila.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showProgressIndicator();
		} else {
			// If the builder gives no playlist, the list is refreshed with whatever playlist the
			// activity already holds.
			String msg = getString(R.string.unable_to_expand_playlist);
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
			// Update anyway
			refreshList(getListView());
		}
	}

	// Retrieve the repeat mode from the saved preferences or the playlist.
	final RepeatMode getRepeatMode() {
		// valueOf never returns null: it throws on an unknown name. So once preferences exist the
		// mode is set, and the playlist, service and OFF fallbacks below apply only when
		// getSharedPreferences returns null.
		RepeatMode mode = null;
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			String name = prefs.getString(PREFS_REPEAT_MODE, RepeatMode.OFF.name());
			mode = RepeatMode.valueOf(name);
		}
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getRepeatMode();
			} else if (audioService != null) {
				mode = audioService.getRepeatMode();
			} else {
				mode = RepeatMode.OFF;
			}
		}

		return mode;
	}

	// Retrieve the shuffle mode from the saved preferences or the playlist.
	final PlayMode getPlaylistMode() {
		// Same lookup as getRepeatMode, defaulting to SEQUENTIAL, and it throws the same way on an
		// unknown stored name.
		PlayMode mode = null;
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			String name = prefs.getString(PREFS_PLAYLIST_MODE, PlayMode.SEQUENTIAL.name());
			mode = PlayMode.valueOf(name);
		}
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getPlayMode();
			} else if (audioService != null) {
				mode = audioService.getPlayMode();
			} else {
				mode = PlayMode.SEQUENTIAL;
			}
		}

		return mode;
	}

	/**
	 * Records the first visible row and its top pixel offset, 0 when the list has no children,
	 * which refreshList restores with setSelectionFromTop. It also records the playlist's player
	 * state name and current index.
	 */
	private void saveListPosition() {
		// Save preferences to restore the list if needed later
		int listIndex = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int listTop = (v == null) ? 0 : v.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) {
				ed.putInt(PREFS_LIST_INDEX, listIndex);
				ed.putInt(PREFS_LIST_TOP, listTop);
				if (playlist != null) {
					ed.putString(PREFS_PLAYER_STATE, playlist.getPlayerState().name());
					ed.putInt(PREFS_CURRENT_TRACK, playlist.getCurrentIndex());
				}
				ed.commit();
			}
		}
	}

	// Returns true if audioService != null && the service's playlist equals the one used by this object.
	final boolean isPlayingPlaylist() {
		// Also false while the service is unbound or before any playlist exists.
		return (audioService != null) && (playlist != null) && playlist.matches(audioService.getPlaylist());
	}

	// Returns true unless the device is known to have no phone service.
	private boolean hasPhoneService() {
		TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return (manager == null) || (manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}

	/**
	 * Prefers the service's now-playing text when the service is prepared, even for another
	 * playlist, excluding the no_track text, and appends the URI for link items. Otherwise it
	 * describes the activity playlist's current item. An empty result becomes listening_to with
	 * the app title.
	 */
	private Intent createShareIntent() {
		// Create an intent to share the currently selected (or playing) track
		String text = "";
		// A prepared service always takes this branch, even if its text is empty, so the playlist
		// branch is not tried in that case.
		if ((audioService != null) && audioService.isPrepared()) {
			String nowPlaying = audioService.getNowPlayingText();
			if ((nowPlaying != null) && (nowPlaying.length() > 0) && (!nowPlaying.equals(getString(R.string.no_track)))) {
				text = getString(R.string.listening_to, nowPlaying);
			}
			// Try to attach the streaming URI if this is a stream
			AudioItem item = audioService.getCurrentItem();
			if ((item != null) && item.isLink()) {
				if (text.length() > 0) {
					text += " ";
				}
				text += item.getUri();
			}
		} else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
			AudioItem item = playlist.getCurrentItem();
			text = describeTrack(item);
		}
		if (text.length() == 0) {
			text = getString(R.string.listening_to, ActivityHelper.getAppTitle(this, themeIndex));
		}
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(android.content.Intent.EXTRA_TEXT, text);
		return intent;
	}

	/**
	 * Before the options menu exists there is no refresh item. The request is then remembered in
	 * progressPending, which onCreateOptionsMenu acts on and onSaveInstanceState keeps.
	 */
	private void showProgressIndicator() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			// Wait for the progress indicator to be displayed later
			progressPending = true;
		}
	}

	/**
	 * The pending flag is cleared even without a menu item, so a later onCreateOptionsMenu does
	 * not bring back a spinner that was already dismissed.
	 */
	final void hideProgressIndicator() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressPending = false;
	}

	/**
	 * Nothing happens, not even stopping the blinker, until the time view has been cached by
	 * setCurrentTime. Forcing the view visible keeps a blink halted mid-cycle from leaving the
	 * time hidden.
	 */
	void stopTimeBlink() {
		if ((timeBlinker != null) && (timeCurrentView != null)) {
			timeBlinker.stop();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	void startTimeBlink() {
		if (timeBlinker != null) {
			timeBlinker.start();
		}
	}

	void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}

	void updateModeIndicators() {
		updateShuffleIndicator(getPlaylistMode());
		updateRepeatIndicator(getRepeatMode());
	}

	/**
	 * The seek bar is always looked up again because onStop drops it. It is enabled only while the
	 * service is playing this playlist; otherwise it is just disabled.
	 */
	final void refreshSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if ((audioService != null) && isPlayingPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.isPrepared()) {
					seekBar.setMax(audioService.getDuration());
					// The title is set from the service only when the title view was dropped,
					// after playTrack or onStop, so a title set by a receiver is not overwritten.
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int position = audioService.getPosition();
					// A position of -1 is treated as unknown and shown as 0:00; the same applies
					// to the total time below.
					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTime(TimeFormatter.format(position));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					int duration = audioService.getDuration();
					if (duration != -1) {
						setTotalTime(TimeFormatter.format(duration));
					} else {
						setTotalTime("0:00");
					}
					// The updater is posted only while playing, so a paused or stopped player
					// leaves the bar still.
					if (audioService.isPlaying()) {
						seekBar.postDelayed(seekBarUpdater, 1000); // milliseconds
					}
				} else {
					seekBar.setProgress(0);
				}

				// A new listener is installed on each refresh, and the play and pause buttons are
				// synced with the service.
				seekBar.setOnSeekBarChangeListener(new SeekBarProgressListener(this));

				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * The manager saves its static current playlist, so this activity's playlist, possibly null,
	 * is published just before the SAVE request. PLAYLIST_SAVED broadcasts get no handling in the
	 * receiver.
	 */
	final void savePlaylist() {
		// Try to keep the playlist up-to-date
		Intent intent = new Intent("com.sampledev.rokya_chamila.Audio69926.PlaylistManager.action.SAVE", null, this, Audio69926_PlaylistManager.class);
		intent.putExtra("com.sampledev.rokya_chamila.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		Audio69926_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	@SuppressLint("NewApi") @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		ActivityTracker.backPressed(this);
		super.onBackPressed();
	}

	/**
	 * Each button becomes a start-service intent to the bound service's own class; pause and stop
	 * do nothing without a bound service.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.applyPlaylist();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					// Play first hands the activity playlist to the service and resumes at its
					// current index, or 0 with no playlist.
					intent.putExtra("com.sampledev.rokya_chamila.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.sampledev.rokya_chamila.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
			} else if (id == R.id.prev) {
				// When the service is on another playlist or unbound, previous and next only move
				// this playlist's current index and redraw the list without starting playback.
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.moveToPrevious();
					@SuppressWarnings("unchecked")
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					String msg = getString(R.string.error_no_playlist);
					Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.moveToNext(AdvanceReason.MANUAL);
					@SuppressWarnings("unchecked")
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					String msg = getString(R.string.error_no_playlist);
					Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				PlayMode mode = getPlaylistMode();
				// Any mode other than SEQUENTIAL switches to SEQUENTIAL, so the toggle always
				// lands on one of the two.
				if (mode == PlayMode.SEQUENTIAL) {
					setPlaylistMode(PlayMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlayMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				RepeatMode mode = getRepeatMode();
				// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS, then back to OFF, with a toast for
				// each step.
				switch (mode) {
					case OFF:
						setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
						break;
					case ONE_TRACK:
						setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
						break;
					case ALL_TRACKS:
						setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
						break;
					default:
						break;
				}
			}
		}
	}

	/**
	 * The item id holds the adapter position given in onCreateContextMenu, and the group id picks
	 * the action. That menu adds groups 1, 2, 3, 4 and 6 here. Handled groups return true even
	 * when their guard skips the action.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem menuItem) {
		boolean result = false;
		int index = menuItem.getItemId();
		if (index != -1) {
			result = true;
			// Adding listOffset turns the adapter position into a playlist index, mirroring
			// onListItemClick.
			index += listOffset;
			switch (menuItem.getGroupId()) {
				case 1:
					if (ringtoneMenuEnabled) {
						assignRingtone(index, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				case 2:
					if (notificationMenuEnabled) {
						assignRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				case 3:
					if (alarmMenuEnabled) {
						assignRingtone(index, RingtoneManager.TYPE_ALARM);
					}
					break;
				case 4:
					if (shareMenuEnabled) {
						Intent shareIntent = null;
						if (playlist != null) {
							AudioItem item = playlist.getItem(index);
							if (item != null) {
								String text = describeTrack(item);
								if (text.length() == 0) {
									text = getString(R.string.listening_to, ActivityHelper.getAppTitle(this, themeIndex));
								}
								shareIntent = new Intent(android.content.Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
							} else {
								String msg = getString(R.string.error_could_not_get_selected_item);
								Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
							}
						} else {
							String msg = getString(R.string.error_no_playlist);
							Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
						}
						if (shareIntent != null) {
							startActivity(shareIntent);
						}
					}
					break;
				case 6:
					if (playlist != null) {
						AudioItem item = playlist.getItem(index);
						if (item != null) {
							item.getType().isLive();
							pendingTrackInfoItem = item;
							// showDialog creates the progress dialog once, and onPrepareDialog
							// then starts the metadata task for pendingTrackInfoItem.
							showDialog(DIALOG_GETTING_TRACK_INFO);
						}
					}
					break;
				case 11:
					// Cache the file in the background
					if (playlist != null) {
						AudioItem item = playlist.getItem(index);
						// Only remote, non-live items are downloaded; local items and live streams
						// are skipped without a message.
						if ((item != null) && item.isRemote()) {
							AudioItemType type = item.getType();
							boolean isStream = type.isLive();
							if (!isStream) {
								// Group 11 passes true both to download and as the AUTOPLAY
								// extra of the fallback intent; group 12 passes false in both.
								if (audioCacheService != null) {
									audioCacheService.download(item.getUri(), false, true);
								} else {
									Intent downloadIntent = new Intent("com.sampledev.rokya_chamila.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
									downloadIntent.putExtra("com.sampledev.rokya_chamila.extra.FROM_URI", item.getUri());
									downloadIntent.putExtra("com.sampledev.rokya_chamila.extra.AUTOPLAY", true);
									startService(downloadIntent);
								}
							}
						}
					}
					break;
				case 12:
					// Cache the file in the background
					if (playlist != null) {
						AudioItem item = playlist.getItem(index);
						if ((item != null) && item.isRemote()) {
							AudioItemType type = item.getType();
							boolean isStream = type.isLive();
							if (!isStream) {
								if (audioCacheService != null) {
									audioCacheService.download(item.getUri(), false, false);
								} else {
									Intent downloadIntent = new Intent("com.sampledev.rokya_chamila.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
									downloadIntent.putExtra("com.sampledev.rokya_chamila.extra.FROM_URI", item.getUri());
									downloadIntent.putExtra("com.sampledev.rokya_chamila.extra.AUTOPLAY", false);
									startService(downloadIntent);
								}
							}
						}
					}
					break;
				// Unlike group 19, this needs a bound cache service and has no intent fallback.
				case 13:
					// Clear the cached files
					if ((playlist != null) && (audioCacheService != null)) {
						AudioItem item = playlist.getItem(index);
						if (item != null) {
							audioCacheService.cancelDownload(item.getUri());
						}
					}
					break;
				case 14:
					playTrack(index);
					break;
				case 15:
					playTrack(index);
					break;
				case 16:
					// Pause playback
					if ((audioService != null) && (playlist != null)) {
						// Pause playback if this is the current item
						boolean isCurrentItem = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
						// Pause and stop act only when this playlist is the service's and the
						// chosen index is its current one; other rows are ignored.
						if (isCurrentItem) {
							audioService.applyPlaylist();
							audioService.setResumeEnabled(false);
							Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
							startService(intent);
						}
					}
					break;
				case 17:
					// Stop playback
					if ((audioService != null) && (playlist != null)) {
						// Stop playback if this is the current item
						boolean isCurrentItem = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
						if (isCurrentItem) {
							audioService.applyPlaylist();
							audioService.setResumeEnabled(false);
							Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
							startService(intent);
						}
					}
					break;
				case 18:
					// Reset playback
					if ((audioService != null) && (playlist != null)) {
						// Rewind playback if this is the current item
						boolean isCurrentItem = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
						boolean needsUpdate = false;
						// For the current item, playback seeks to 0 and the cached resume position
						// is reset. For other items only the stored resume position is reset,
						// which needs the cache service.
						if (isCurrentItem) {
							audioService.applyPlaylist();
							audioService.setResumeEnabled(false);
							audioService.seekTo(0);
							needsUpdate = true;
							if (audioCacheService != null) {
								audioCacheService.setResumePosition(playlist.getItemKey(index), 0);
							}
						} else {
							if (audioCacheService != null) {
								audioCacheService.setResumePosition(playlist.getItemKey(index), 0);
								needsUpdate = true;
							}
						}
						if (needsUpdate) {
							@SuppressWarnings("unchecked")
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				case 19:
					// Clear a cached file
					if (playlist != null) {
						AudioItem item = playlist.getItem(index);
						if ((item != null)) {
							if (audioCacheService != null) {
								audioCacheService.deleteFromCache(item.getUri());
							} else {
								Intent deleteIntent = new Intent("com.sampledev.rokya_chamila.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
								deleteIntent.putExtra("com.sampledev.rokya_chamila.extra.FROM_URI", item.getUri());
								startService(deleteIntent);
							}
						}
					}
					break;
				default:
					// Groups not listed here are passed to the superclass, and its answer is
					// returned.
					result = super.onContextItemSelected(menuItem);
					break;
			}
		} else {
			result = super.onContextItemSelected(menuItem);
		}
		return result;
	}

	/**
	 * Sets up the controls, theme and list, restores track info and status state, then chooses the
	 * playlist source. If the manager is already busy no new request is made; an expandable
	 * playlist is loaded through the manager; otherwise it is built at once from the resource
	 * arrays.
	 */
	@SuppressLint("NewApi") @SuppressWarnings("deprecation") @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			// NO_ID keeps the inflated layout's own id, so the controls keep their layout ids.
			stub.setInflatedId(View.NO_ID);
			View inflated = stub.inflate();
			if (inflated == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView trackTitle = (TextView) inflated.findViewById(R.id.track_title);
				if (trackTitle != null) {
					// Light gray
					String textColor = "#bebebe";
					// parseColor throws IllegalArgumentException on a bad string; it is swallowed
					// and the default text color stays.
					try {
						trackTitle.setTextColor(Color.parseColor(textColor));
					} catch (IllegalArgumentException e) {
					}
				}
			}
		}
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}

		ImageButton button = (ImageButton) findViewById(R.id.prev);
		if (button != null) {
			button.setOnClickListener(this);
		}
		button = (ImageButton) findViewById(R.id.next);
		if (button != null) {
			button.setOnClickListener(this);
		}
		View view = findViewById(R.id.indicator_shuffle_box);
		if (view != null) {
			view.setOnClickListener(this);
		}
		view = findViewById(R.id.indicator_repeat_box);
		if (view != null) {
			view.setOnClickListener(this);
		}

		// A new activity object always starts at -1, so each creation looks the theme up once.
		if (themeIndex == -1) {
			// Only look up the theme index the first time
			themeIndex = ActivityHelper.getThemeIndex(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActivityHelper.setupActionBar(actionBar, false, themeStyler.resolve(this, "classic"));
			ActivityHelper.applyTheme(this, actionBar, themeIndex);
		}

		ListView listView = getListView();
		registerForContextMenu(listView);

		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			frosting.setBackgroundColor(0x7f333333);
		}

		boolean loadingTrackInfo = false;
		// loadingTrackInfo is true when a request was pending or the info dialog was open, and
		// below it sets the load age to 0.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			pendingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			loadingTrackInfo = (pendingTrackInfoItem != null) || showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		// Cleared before the playlist is chosen, so the synchronous refreshList below never
		// triggers autoplay.
		needsInitialLoad = false;
		// When a load or expansion is already running, no second request is sent; its broadcast
		// will update this activity. Expandability is computed only for a fresh start, since a
		// restored state already carries it, and a spinner is shown only for expansion.
		if (Audio69926_PlaylistManager.isLoadingOrExpanding(this)) {
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio69926_track_types, R.array.Audio69926_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Audio69926_PlaylistManager.isExpanding(this)) {
				showProgressIndicator();
			}
		} else {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio69926_track_types, R.array.Audio69926_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// 1000 * 60 * 60 * 24 = 86,400,000 ms, one day; with track info open or pending
				// the age is 0 instead.
				long maxAge = ((!showingTrackInfo && !loadingTrackInfo) ? (1000 * 60 * 60 * 24) : 0);
				loadPlaylist(maxAge);
			} else {
				// Create a list from the static assets (synchronously)
				playlist = new PlaylistBuilder(this).setName(PLAYLIST_ID).setTracks(this, R.array.Audio69926_track_files, R.array.Audio69926_track_titles, R.array.Audio69926_track_descriptions, R.array.Audio69926_track_types).setSource(PlaylistSource.AUTOMATIC).setPlayMode(getPlaylistMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
				// This path has the complete playlist at once, so the list is filled without any
				// broadcast.
				refreshList(listView);
			}
		}
		// Volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityTracker.activityCreated(this);
		AnalyticsHelper.setup(this);

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		if (display != null) {
			// The rotation is recorded only when a default display is returned.
			displayRotation = display.getRotation();
		}
	}

	/**
	 * Items are added with the adapter position as their id, and onContextItemSelected adds
	 * listOffset back. Nothing is added for an invalid index.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo adapterInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int index = adapterInfo.position + listOffset;
		boolean enabled = false;
		if ((playlist != null) && playlist.isValidIndex(index)) {
			enabled = true;
		}
		if (enabled) {
			AudioItem item = playlist.getItem(index);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				if (enabled) {
					menu.add(6, adapterInfo.position, 0, R.string.audio_context_menu_track_info);
				}
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneMenuEnabled) {
				if (enabled) {
					// The ringtone entry is left out on devices without phone service, matching
					// the check in assignRingtone.
					if (hasPhoneService()) {
						menu.add(1, adapterInfo.position, 0, R.string.audio_context_menu_ringtone);
					}
				}
			}
			if (notificationMenuEnabled) {
				if (enabled) {
					menu.add(2, adapterInfo.position, 0, R.string.audio_context_menu_notification_sound);
				}
			}
			if (alarmMenuEnabled) {
				if (enabled) {
					menu.add(3, adapterInfo.position, 0, R.string.audio_context_menu_alarm_sound);
				}
			}
			if (shareMenuEnabled) {
				// Share is added for any valid index, even when the item itself is null.
				menu.add(4, adapterInfo.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	// Creates the specified dialog if it can't be created from a layout.
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		LayoutInflater factory = null;
		switch (id) {
			case DIALOG_ABOUT:
				dialog = AboutDialogFactory.create(this);
				break;
			case DIALOG_TRACK_INFO:
				factory = LayoutInflater.from(this);
				// The view is kept in a field so onPrepareDialog can fill it and
				// onSaveInstanceState can read its scroll offset.
				trackInfoView = factory.inflate(R.layout.audio_track_info, null);
				AlertDialog.Builder alert = new AlertDialog.Builder(this);
				if (alert != null) {
					dialog = alert.setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new DismissFlagOnClickListener(this)).setOnCancelListener(new DismissFlagOnCancelListener(this)).create();
				}
				break;
			case DIALOG_GETTING_TRACK_INFO:
				// Both dialog listeners, like the cancel listener here, receive this activity.
				ProgressDialog progress = new ProgressDialog(this);
				dialog = progress;
				if (progress != null) {
					progress.setMessage(getString(R.string.getting_track_info));
					progress.setIndeterminate(true);
					progress.setOnCancelListener(new CancelTaskOnCancelListener(this));
				}
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	/**
	 * The audio menu is inflated first and the default menu after it.
	 */
	@SuppressLint("NewApi") @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		if (shareActionEnabled) {
			// Configure the share item
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider provider = (ShareActionProvider) item.getActionProvider();
				if (provider != null) {
					provider.setShareHistoryFileName(SHARE_HISTORY_FILENAME);
					// The share intent is built once here when the menu is created, so later track
					// changes do not update the provider's intent.
					Intent shareIntent = createShareIntent();
					provider.setShareIntent(shareIntent);
				}
			}
		} else {
			// Remove the Share action item
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item is kept only for expandable playlists; a spinner requested earlier is
		// shown now that the item exists.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressPending) {
				showProgressIndicator();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	// Release resources when the activity is destroyed.
	@SuppressLint("NewApi") @SuppressWarnings("deprecation") @Override
	protected void onDestroy() {
		ActivityTracker.activityDestroyed(this);
		super.onDestroy();
		// A running metadata task is cancelled with interruption, and the pending item and service
		// reference are dropped.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingTrackInfoItem = null;
		audioService = null;
		if (frostingView != null) {
			frostingView.setImageDrawable(null);
			frostingView.setBackgroundDrawable(null);
			frostingView = null;
		}
	}

	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) {
		// Negative indices are ignored, but the superclass still gets the click.
		int index = position + listOffset;
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(listView, view, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		boolean result = false;
		switch (menuItem.getItemId()) {
			case R.id.stop:
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				result = true;
				break;
			case R.id.refresh:
				// Saving the list position first lets refreshList restore the same scroll spot
				// once the expanded playlist arrives.
				saveListPosition();
				expandPlaylist();
				result = true;
				break;
			case R.id.share:
				startActivity(createShareIntent());
				result = true;
				break;
			// The shuffle choices set the mode without a toast and leave result false.
			case R.id.shuffle_mode_on:
				setPlaylistMode(PlayMode.SHUFFLE, null);
				break;
			case R.id.shuffle_mode_off:
				setPlaylistMode(PlayMode.SEQUENTIAL, null);
				break;
			case R.id.repeat_mode_off:
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					result = true;
				}
				break;
			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					result = true;
				}
				break;
			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					result = true;
				}
				break;
			case R.id.goto_current_track:
				if (playlist != null) {
					AudioService service = audioService;
					// The list scrolls to the service's current index only when this playlist is
					// the service's and it has a current track; the break skips the toast.
					if ((service != null) && playlist.matches(service.getPlaylist()) && (service.getPlaylist().getCurrentIndex() != -1)) {
						getListView().setSelection(service.getPlaylist().getCurrentIndex() - listOffset);
						result = true;
						break;
					}
				}
				String msg = getString(R.string.no_current_track);
				Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
				result = true;
				break;
			default:
				break;
		}
		return result || ActivityHelper.handleOptionsItem(this, menuItem) || super.onOptionsItemSelected(menuItem);
	}

	@SuppressLint("NewApi") @Override
	protected void onPause() {
		ActivityTracker.activityPaused(this);
		super.onPause();
		// The list position is saved on every pause, so refreshList can restore it later.
		saveListPosition();
		retainingConfig = false;
	}

	// Updates the specified dialog immediately before it becomes visible.
	@SuppressLint("NewApi")  @Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// Update the contents before the dialog becomes visible
		if (id == DIALOG_TRACK_INFO) {
			// The fields are filled only while showingTrackInfo is set and the view exists.
			if (showingTrackInfo && (trackInfoView != null)) {
				TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (textView != null) {
					if (trackInfoTitle != null && (trackInfoTitle.length() > 0)) {
						textView.setText(trackInfoTitle);
					} else {
						textView.setText(getString(R.string.track_has_no_title));
					}
				}
				// Show/hide artists
				View labelView = trackInfoView.findViewById(R.id.artist_heading);
				View dividerView = trackInfoView.findViewById(R.id.artist_line);
				View fieldView = trackInfoView.findViewById(R.id.artist_text);
				// Artist, album, year, shoutcast and description follow one rule: heading, divider
				// and text are shown together for a non-empty value and all hidden otherwise.
				if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
					if (labelView != null) {
						labelView.setVisibility(View.VISIBLE);
					}
					if (dividerView != null) {
						dividerView.setVisibility(View.VISIBLE);
					}
					if (fieldView != null) {
						((TextView) fieldView).setText(trackInfoArtist);
						fieldView.setVisibility(View.VISIBLE);
					}
				} else {
					if (labelView != null) {
						labelView.setVisibility(View.GONE);
					}
					if (dividerView != null) {
						dividerView.setVisibility(View.GONE);
					}
					if (fieldView != null) {
						fieldView.setVisibility(View.GONE);
					}
				}
				// Show/hide albums
				labelView = trackInfoView.findViewById(R.id.album_heading);
				dividerView = trackInfoView.findViewById(R.id.album_line);
				fieldView = trackInfoView.findViewById(R.id.album_text);
				if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
					if (labelView != null) {
						labelView.setVisibility(View.VISIBLE);
					}
					if (dividerView != null) {
						dividerView.setVisibility(View.VISIBLE);
					}
					if (fieldView != null) {
						((TextView) fieldView).setText(trackInfoAlbum);
						fieldView.setVisibility(View.VISIBLE);
					}
				} else {
					if (labelView != null) {
						labelView.setVisibility(View.GONE);
					}
					if (dividerView != null) {
						dividerView.setVisibility(View.GONE);
					}
					if (fieldView != null) {
						fieldView.setVisibility(View.GONE);
					}
				}
				// Show/hide years
				labelView = trackInfoView.findViewById(R.id.year_heading);
				dividerView = trackInfoView.findViewById(R.id.year_line);
				fieldView = trackInfoView.findViewById(R.id.year_text);
				if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
					if (labelView != null) {
						labelView.setVisibility(View.VISIBLE);
					}
					if (dividerView != null) {
						dividerView.setVisibility(View.VISIBLE);
					}
					if (fieldView != null) {
						((TextView) fieldView).setText(trackInfoYear);
						fieldView.setVisibility(View.VISIBLE);
					}
				} else {
					if (labelView != null) {
						labelView.setVisibility(View.GONE);
					}
					if (dividerView != null) {
						dividerView.setVisibility(View.GONE);
					}
					if (fieldView != null) {
						fieldView.setVisibility(View.GONE);
					}
				}
				// Show/hide shoutcasts
				labelView = trackInfoView.findViewById(R.id.shoutcast_heading);
				dividerView = trackInfoView.findViewById(R.id.shoutcast_line);
				fieldView = trackInfoView.findViewById(R.id.shoutcast_text);
				if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
					if (labelView != null) {
						labelView.setVisibility(View.VISIBLE);
					}
					if (dividerView != null) {
						dividerView.setVisibility(View.VISIBLE);
					}
					if (fieldView != null) {
						((TextView) fieldView).setText(trackInfoShoutcast);
						fieldView.setVisibility(View.VISIBLE);
					}
				} else {
					if (labelView != null) {
						labelView.setVisibility(View.GONE);
					}
					if (dividerView != null) {
						dividerView.setVisibility(View.GONE);
					}
					if (fieldView != null) {
						fieldView.setVisibility(View.GONE);
					}
				}
				// Show/hide descriptions
				labelView = trackInfoView.findViewById(R.id.description_heading);
				dividerView = trackInfoView.findViewById(R.id.description_line);
				fieldView = trackInfoView.findViewById(R.id.description_text);
				if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
					if (labelView != null) {
						labelView.setVisibility(View.VISIBLE);
					}
					if (dividerView != null) {
						dividerView.setVisibility(View.VISIBLE);
					}
					if (fieldView != null) {
						((TextView) fieldView).setText(trackInfoDescription);
						fieldView.setVisibility(View.VISIBLE);

						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// The scroll is posted, so it runs after the current UI work instead
							// of before the dialog has been laid out.
							scrollView.post(new ScrollToPositionRunnable(this, scrollView));
						}
					}
				} else {
					if (labelView != null) {
						labelView.setVisibility(View.GONE);
					}
					if (dividerView != null) {
						dividerView.setVisibility(View.GONE);
					}
					if (fieldView != null) {
						fieldView.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == DIALOG_GETTING_TRACK_INFO) {
			// The task is chosen by item kind: live streams use StreamMetadataTask, assets use
			// MetadataLoadTask on an asset file descriptor, and any other item uses
			// RemoteMetadataTask on its URI.
			AudioItem item = pendingTrackInfoItem;
			if (item != null) {
				AudioItemType type = item.getType();
				boolean isStream = type.isLive();
				if (isStream) {
					pendingTrackInfoItem = item;
					MetadataResultListener listener = new MetadataResultListener(this, item);
					StreamMetadataTask task = new StreamMetadataTask(listener);
					trackInfoTask = task;
					task.execute(item.getUri());
				} else {
					// Create a result handler
					pendingTrackInfoItem = item;
					StreamInfoResultListener listener = new StreamInfoResultListener(this, item);
					boolean isAsset = item.isAsset();
					if (isAsset) {
						MetadataLoadTask task = new MetadataLoadTask(listener);
						trackInfoTask = task;
						AssetFileDescriptor fileDescriptor = null;
						try {
							String filename = item.getUri();
							String folder = (playlist != null) ? playlist.getFolder() : null;
							// A non-empty playlist folder prefixes the asset name; for example
							// folder music and URI a.mp3 open music/a.mp3.
							if (folder != null && !"".equals(folder)) {
								filename = folder + "/" + filename;
							}
							fileDescriptor = getAssets().openFd(filename);
							task.execute(fileDescriptor);
						} catch (IOException ex) {
							// The track item is a local asset.
							ex.printStackTrace();
							// When the asset cannot be opened, the request state is cleared and
							// ShowTrackInfoRunnable is posted for the item instead of starting a
							// task.
							trackInfoTask = null;
							pendingTrackInfoItem = null;
							Runnable runnable = new ShowTrackInfoRunnable(this, item);
							if ((uiHandler != null) && (runnable != null)) {
								uiHandler.post(runnable);
							}
						}
					} else {
						RemoteMetadataTask task = new RemoteMetadataTask(listener);
						trackInfoTask = task;
						task.execute(item.getUri());
					}
				}
			} else {
				// With no pending item, for example after a restore without one, the error
				// runnable is posted.
				Runnable runnable = new Audio69926TrackInfoErrorRunnable(this);
				if ((uiHandler != null) && (runnable != null)) {
					uiHandler.post(runnable);
				}
			}
		}
	}

	// Drops the running track info request and the item it was for.
	static void clearTrackInfoRequest(Audio69926 host) {
		host.trackInfoTask = null;
		host.pendingTrackInfoItem = null;
	}

	// Clears the track info texts, so nothing from an earlier track is shown with new info.
	static void resetTrackInfo(Audio69926 host) {
		host.trackInfoTitle = null;
		host.trackInfoAlbum = null;
		host.trackInfoArtist = null;
		host.trackInfoYear = null;
		host.trackInfoShoutcast = null;
		host.trackInfoDescription = null;
	}

	// Called once the new texts are set: they are shown from the top, not at the offset kept for
	// the previous track.
	static void resetTrackInfoScroll(Audio69926 host) {
		host.trackInfoScrollY = 0;
	}

	// Checks the current shuffle and repeat modes in their submenus
	@SuppressLint("NewApi") @Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem shuffleModeItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleModeItem != null) {
			SubMenu subMenu = shuffleModeItem.getSubMenu();
			if (subMenu != null) {
				PlayMode mode = getPlaylistMode();
				// Any mode other than SEQUENTIAL checks the shuffle-on entry.
				int id = (mode == PlayMode.SEQUENTIAL) ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
				MenuItem item = subMenu.findItem(id);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}
		MenuItem repeatModeItem = menu.findItem(R.id.repeat_mode);
		if (repeatModeItem != null) {
			SubMenu subMenu = repeatModeItem.getSubMenu();
			if (subMenu != null) {
				int id = R.id.repeat_mode_off;
				RepeatMode mode = getRepeatMode();
				switch (mode) {
					case OFF:
						id = R.id.repeat_mode_off;
						break;
					case ONE_TRACK:
						id = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
						id = R.id.repeat_mode_all;
						break;
					default:
						id = R.id.repeat_mode_off;
						break;
				}

				MenuItem item = subMenu.findItem(id);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Only expandable playlists are refreshed: a stored EXPANDED status expands again, SAVED
		// loads with a one-day maximum age, and any other status does nothing.
		if (playlistExpandable) {
			ActivityTracker.activityRestarted();
			PlaylistStatus status = Audio69926_PlaylistManager.getStoredStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				long maxAge = (1000 * 60 * 60 * 24);
				loadPlaylist(maxAge);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Applied in onResume rather than here, then cleared so it is used only once.
		savedListState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (savedListState != null) {
			getListView().onRestoreInstanceState(savedListState);
			savedListState = null;
		}
		ActivityTracker.activityResumed(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Sets retainingConfig, which onPause sets back to false, and returns the superclass's
		// object.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The list state is also copied into the field, and every key matches a read in onCreate
		// or onRestoreInstanceState.
		savedListState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", savedListState);
		if (pendingTrackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is written only while the dialog shows; otherwise the key is absent
		// and onCreate reads 0.
		if (showingTrackInfo && (trackInfoView != null)) {
			View trackInfoScrollView = trackInfoView.findViewById(R.id.scrollview);
			if (trackInfoScrollView != null) {
				trackInfoScrollY = trackInfoScrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", progressPending);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		ActivityTracker.activityStarted(this);
		ActivityHelper.updateActionBar(getSupportActionBar(), themeIndex);
		playerType = PodcastPreferences.getPlayerType(this);
		// Binds only when neither connected nor already requested, so repeated starts do not stack
		// bindings.
		if (!serviceConnected && !serviceBindRequested) {
			// Bind to the audio service
			serviceBindRequested = true;
			Intent intent = new Intent("com.sampledev.rokya_chamila.audio.action.START", null, this, AudioService.class);
			// Specify the media player type that this service will use to play audio data
			intent.putExtra("com.sampledev.rokya_chamila.extra.PLAYER_TYPE", 0);
			bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
		}
		// Each receiver is registered only while its field is null; onStop unregisters and nulls
		// them, so each start registers one of each.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.sampledev.rokya_chamila.broadcast.STATE_CHANGED");
			filter.addAction("com.sampledev.rokya_chamila.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.sampledev.rokya_chamila.broadcast.POSITION_CHANGED");
			filter.addAction("com.sampledev.rokya_chamila.broadcast.TRACK_CHANGED");
			filter.addAction("com.sampledev.rokya_chamila.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio69926$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.sampledev.rokya_chamila.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.sampledev.rokya_chamila.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio69926$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}

		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.sampledev.rokya_chamila.Audio69926.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.sampledev.rokya_chamila.Audio69926.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.sampledev.rokya_chamila.Audio69926.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.sampledev.rokya_chamila.Audio69926.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.sampledev.rokya_chamila.Audio69926.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio69926$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}

		// Resyncs the seek bar, buttons and time with whatever service reference the activity
		// holds.
		refreshSeekBar();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Skips the save while the manager is still saving or expanding.
		if (playlistExpandable && !Audio69926_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		// A running background task is cancelled with interruption and its reference dropped.
		if (backgroundTask != null) {
			backgroundTask.cancel(true);
			backgroundTask = null;
		}
		// Unbinds an established or still pending connection; serviceBindRequested is reset so
		// the next onStart binds again.
		if (serviceConnected || serviceBindRequested) {
			// Detach our existing connection
			unbindService(playerConnection);
			serviceConnected = false;
			serviceBindRequested = false;
		}
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (setRingtoneReceiver != null) {
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		// Dropping these cached views makes refreshSeekBar look them up again and reset the title
		// from the service.
		trackTitleView = null;
		seekBar = null;
		// Also clears progressPending, so a spinner does not come back on the next menu creation.
		hideProgressIndicator();
		ActivityTracker.activityStopped(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}
}
