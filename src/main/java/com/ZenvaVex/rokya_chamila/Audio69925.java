/*
 * Shows a fixed set of audio tracks in a list and controls their playback through a bound
 * AudioService, using start intents for commands and the binding for direct calls. The playlist is
 * built at once from resource arrays, or, when Playlist.isExpandable reports true, it is loaded,
 * expanded and saved by Audio69925_PlaylistManager. Results of that work come back as broadcasts
 * to PlaylistManagerReceiver and are handed over through the manager's static current playlist.
 * AudioServiceReceiver mirrors player state into the seek bar, play/pause buttons, title and
 * blinking time, but only while the service plays a playlist matching this one. onStart binds the
 * service and registers the receivers, and onStop saves the playlist, unbinds and unregisters
 * them, so each pair stays balanced across visits.
 */
package com.ZenvaVex.rokya_chamila;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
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

public class Audio69925 extends SherlockListActivity implements View.OnClickListener {
	private static boolean useLegacyTheme = true;
	/**
	 * Shared by all instances of this screen; onCreate resolves its "classic" entry and passes the
	 * result to ActivityHelper.setupActionBar.
	 */
	private static ThemeProvider themeProvider = new ThemeProvider();
	/**
	 * Each receiver field is null while unregistered. onStart creates and registers a receiver
	 * only when its field is null, and onStop unregisters it and nulls the field, so no receiver
	 * is registered twice.
	 */
	private SetRingtoneReceiver setRingtoneReceiver;
	private AudioServiceReceiver audioServiceReceiver;
	private PlaylistManagerReceiver playlistReceiver;
	/**
	 * Stays -1 until onCreate reads the default display's rotation; it is left at -1 if no display
	 * is returned.
	 */
	private int displayRotation = -1;
	/**
	 * -1 means no theme has been chosen yet. onCreate fills it from ActivityHelper.getThemeIndex
	 * only in that case, and the value is later used for the action bar and for the app title in
	 * shared text.
	 */
	int themeId = -1;
	/**
	 * These flags gate the context menu entries and the actions behind them. A disabled action
	 * still reports the menu event as handled.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;
	/**
	 * Decides whether the playlist goes through the playlist manager or is built from resources.
	 * It also controls saving in onStop and reloading in onRestart, and it survives recreation
	 * through the saved-state bundle.
	 */
	private boolean playlistExpandable;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item. When it is false, the item is
	 * removed and refreshMenuItem stays null.
	 */
	private boolean needRefreshAction;
	/**
	 * Set when showProgress runs before the options menu exists. onCreateOptionsMenu replays the
	 * request once the refresh item is available.
	 */
	private boolean progressPending;
	private boolean retainingInstance;
	/**
	 * Null until the menu is built, or whenever refresh is removed. showProgress and hideProgress
	 * both check it before setting the action view.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Created on first use by showToast and then reused. Each new message replaces the text of the
	 * same Toast instead of creating a new one per call.
	 */
	private Toast toast = null;
	/**
	 * Added to adapter positions to turn them into playlist indices, and subtracted again when
	 * goto_current_track scrolls to a playlist index.
	 */
	private int listOffset;

	/**
	 * The Handler is built while the activity object is constructed, so runnables posted to it run
	 * on that thread's looper, the UI thread. The track info error and fallback runnables use it.
	 */
	private final Handler handler = new Handler();
	/**
	 * Started when the player reports Paused, and stopped on Preparing, Playing and Stopped; each
	 * time it is stopped the time view is made visible again.
	 */
	DelayedRunner timeBlinker = new DelayedRunner(new Audio69925BlinkRunnable(this));
	// Whether the next blink shows the current time; Audio69925BlinkRunnable flips it on each run.
	boolean blinkVisible;
	/**
	 * The ListView state taken from the restored bundle. It is applied once in onResume and then
	 * cleared, so a later resume does not jump back to it.
	 */
	private Parcelable listState;
	/**
	 * Inflated once by onCreateDialog for dialog 2 and kept here. onPrepareDialog fills its child
	 * views and onSaveInstanceState reads its scroll offset.
	 */
	private View trackInfoView;
	/**
	 * Saved and restored with the instance. The track info dialog's contents are filled only while
	 * this flag is true.
	 */
	boolean showingTrackInfo;
	boolean sessionStarted;
	/**
	 * Vertical scroll offset of the track info text. It is read from the scroll view when state is
	 * saved and restored from the bundle, defaulting to 0.
	 */
	int trackInfoScrollY;
	/**
	 * A null or empty value hides that section's heading, separator and text in the track info
	 * dialog; an empty title shows the track_has_no_title text instead.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Cancelled and cleared in onStop, so no refresh outlives the visible period.
	 */
	private Audio69925CacheRefreshTask cacheRefreshTask;
	/**
	 * The running metadata lookup started by onPrepareDialog for dialog 3. It is cancelled in
	 * onDestroy.
	 */
	TrackInfoTask trackInfoTask;
	/**
	 * When true, the next populateList compares this playlist with the service's and may start
	 * track 0, then clears the flag. onCreate resets it to false.
	 */
	boolean pendingSelectionSync;
	/**
	 * The item whose details dialog 3 is loading. It is saved as GettingTrackInfo so a recreated
	 * activity can resume the lookup.
	 */
	AudioItem pendingTrackItem;
	BackgroundTask backgroundTask;

	/**
	 * Stays null until it is built from resources or a manager broadcast delivers it. Every path
	 * that uses it checks for null first.
	 */
	Playlist playlist;
	/**
	 * Looked up again on every updateSeekBar call and nulled in onStop. Receiver code therefore
	 * checks it before use.
	 */
	SeekBar seekBar;
	TextView timeCurrentView;
	private TextView timeTotalView;
	private TextView trackTitleView;
	private ImageView frostingView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	String statusText;
	/**
	 * Null until the player service becomes available, and set back to null in onDestroy. Callers
	 * test it directly or through isPlayingFromPlaylist.
	 */
	AudioService audioService;
	private ServiceConnection playerConnection = new Audio69925PlayerServiceConnection(this);
	private ServiceConnection cacheConnection = new Audio69925CacheServiceConnection(this);
	/**
	 * Replaced in onStart with the value from PodcastPreferences.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	AudioCacheService audioCacheService;
	boolean cacheBound; // true while the activity is bound to the cache service
	boolean serviceBound = false; // true while the activity is bound to the playback service
	private boolean bindRequested = false; // true if the app has requested binding to the service

	boolean restartRequested = false;
	/**
	 * Posted on the seek bar one second after updateSeekBar runs, but only while the service is
	 * playing.
	 */
	Runnable progressUpdater = new Audio69925ProgressUpdateRunnable(this);

	/** Builds a label for the track being played. */
	private String buildTrackLabel(AudioItem item) {
		// The label is the title followed by the non-empty artist, album and year in parentheses,
		// joined by commas. For example, title "Song" with artist "Band" and album "Live" gives
		// "Song (Band, Live)", and title "Song" with only album "Live" gives "Song (Live)".
		String label = "";
		if (item != null) {
			String title = item.getTitle();
			if (title != null && title.length() > 0) {
				label = title;
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();

				boolean haveArtist = (artist != null && artist.length() > 0);
				boolean haveAlbum = (album != null && album.length() > 0);
				boolean haveYear = (year != null && year.length() > 0);
				if (haveArtist || haveAlbum || haveYear) {
					label += " (";
					if (haveArtist) {
						label += artist;
						if (haveAlbum)
							label += ", " + album;
						if (haveYear)
							label += ", " + year;
					} else if (haveAlbum) {
						label += album;
						if (haveYear)
							label += ", " + year;
					} else if (haveYear) {
						label += year;
					}
					label += ")";
				}
				// Only titled items get the link URI appended, separated by a space. An untitled
				// item already uses its URI as the whole label.
				if (item.isLink())
					label += (label.length() > 0 ? " " : "") + item.getUri();
			} else {
				// Without a title, the URI itself becomes the label, or the label is empty when
				// the URI is null or empty.
				String filename = item.getUri();
				if (filename == null || filename.length() <= 0)
					label = "";
				else
					label = item.getUri();
			}
		}
		// The label is always passed through the listening_to format string, including an empty
		// label or a null item.
		return getString(R.string.listening_to, label);
	}

	private void setAsRingtone(int index, int ringtoneType) {
		// make sure we have an external storage device
		String state = Environment.getExternalStorageState();
		// Every failure path ends in a long toast rather than an exception. getRingtoneTypeName is
		// called only in the no-storage and live-stream messages, and it throws only for a type
		// other than the three ringtone types.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				AudioItem item = null;
				// An out-of-range index leaves item null, which leads to the
				// could-not-get-selected-item toast.
				if (playlist.isValidIndex(index))
					item = playlist.getItem(index);
				if (item != null) {
					// Live streams cannot become ringtones. The phone ringtone type is accepted
					// only when hasPhoneService() is true; notification and alarm sounds always
					// go to SetRingtoneService.
					if (item.getPlayerType().isLiveStream())
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
					else if (hasPhoneService() || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
						// The item, the playlist's folder and the ringtone type travel as extras
						// to SetRingtoneService. SetRingtoneReceiver is registered for broadcasts
						// under that service's RINGTONE_SET and ERROR action names.
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.sampledev.rokya_chamila.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.sampledev.rokya_chamila.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.sampledev.rokya_chamila.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(intent);
					} else {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			String message = getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType));
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		}
	}

	private void loadPlaylist(long maxAgeInMillis) {
		// The manager loads from the same JSON file that savePlaylist and expandPlaylist write.
		// The outcome arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED in
		// PlaylistManagerReceiver, which falls back to expanding when nothing was loaded.
		Intent loadIntent = new Intent("com.sampledev.rokya_chamila.Audio69925.PlaylistManager.action.LOAD", null, this, Audio69925_PlaylistManager.class);
		loadIntent.putExtra("com.sampledev.rokya_chamila.PlaylistManager.extra.FILENAME", "Audio69925_playlist.json");
		loadIntent.putExtra("com.sampledev.rokya_chamila.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeInMillis);
		startService(loadIntent);
	}

	void populateList(ListView listView) {
		if (listView != null) {
			// The adapter is created once and afterwards only given each new playlist. The list
			// therefore keeps one adapter across reloads and expansions.
			if (getListAdapter() == null) {
				PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio69925);
				setListAdapter(adapter);
			} else {
				// refresh the list view
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null)
					adapter.setPlaylist(playlist);
			}

			// getPreferences uses this activity's own preference file, which differs from the
			// shared AudioActivity file holding the modes. saveListPosition writes the listIndex
			// and listTop keys read here, and both default to 0.
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				// restore the saved list position
				getListView().setSelectionFromTop(index, top);
			}

			// Runs once per request. If the service is waiting to start, or it is stopped on a
			// playlist that does not match this one, playback starts from playlist index 0.
			if (pendingSelectionSync && playlist != null && audioService != null) {
				boolean same = playlist.matches(audioService.getPlaylist());
				if (audioService.isStartPending() || (audioService.isStopped() && !same))
					playTrack(0);
				pendingSelectionSync = false;
			}
		}
	}

	/** Shows a transient message with the supplied text. */
	private void showToast(String text) {
		// Null or empty text is ignored, so callers can pass an optional message without checking
		// it first.
		if (text != null && text.length() > 0) {
			if (toast == null)
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			if (toast != null) {
				toast.setText(text);
				toast.show();
			}
		}
	}

	private void updateShuffleIndicator(PlayMode shuffleMode) {
		ImageView shuffleView = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffleView != null) {
			// Any mode other than SHUFFLE shows the off icon.
			switch (shuffleMode) {
			case SEQUENTIAL:
				shuffleView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				shuffleView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				shuffleView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	private void setShuffleMode(PlayMode playMode, String message) {
		// update the shuffle mode for the local playlist object
		if (playlist != null) {
			// The local playlist is shuffled here. The service's playlist is shuffled again only
			// when there is no local playlist or hasSameOrder reports a different order, so two
			// playlists that already share an order are not reshuffled.
			playlist.setPlayMode(playMode);
			if (playMode == PlayMode.SHUFFLE)
				playlist.shuffle();
		}
		Playlist audioPlaylist = null;
		// update the shuffle mode for the audio service playlist
		if (audioService != null) {
			audioPlaylist = audioService.getPlaylist();
		}
		if (audioPlaylist != null) {
			audioPlaylist.setPlayMode(playMode);
			if (playMode == PlayMode.SHUFFLE)
				if (playlist == null || !audioPlaylist.hasSameOrder(playlist))
					audioPlaylist.shuffle();
		}
		// update the shuffle indicator
		updateShuffleIndicator(playMode);
		// preserve the new mode
		SharedPreferences prefs = getSharedPreferences("com.sampledev.rokya_chamila.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", playMode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0)
			showToast(message);
	}

	private void updateRepeatIndicator(RepeatMode repeatMode) {
		ImageView repeatView = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatView != null) {
			switch (repeatMode) {
			case OFF:
				repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			default:
				repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	private void setRepeatMode(RepeatMode repeatMode, String message) {
		// update the service and the local playlist
		if (audioService != null)
			audioService.setRepeatMode(repeatMode);
		if (playlist != null)
			playlist.setRepeatMode(repeatMode);
		// update the repeat indicator
		updateRepeatIndicator(repeatMode);
		// preserve the new mode
		SharedPreferences prefs = getSharedPreferences("com.sampledev.rokya_chamila.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0)
			showToast(message);
	}

	private void updatePlayPauseButtons(boolean isPlaying) {
		// Playing counts only when the service is playing this activity's playlist. Otherwise the
		// play button is shown, so another screen's playback never shows pause here. When both
		// buttons are found, exactly one of them is visible.
		isPlaying = isPlaying && isPlayingFromPlaylist();
		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null) {
			if (isPlaying)
				playButton.setVisibility(View.GONE);
			else
				playButton.setVisibility(View.VISIBLE);
		}
		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null) {
			if (isPlaying)
				pauseButton.setVisibility(View.VISIBLE);
			else
				pauseButton.setVisibility(View.GONE);
		}
	}

	/** Returns true if the cache service holds a local file for the given URI. */
	boolean isCached(String uri) {
		// The cache service maps the URI to a file path, and the existence of that file decides
		// the answer. Without a bound cache service, or with an empty URI, the result is false.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * The same index addresses both the playlist and the adapter, so the list adapter must already
	 * be set when this runs.
	 */
	private void playTrack(int index) {
		// start playing the chosen track
		if (playlist != null)
			playlist.setCurrentIndex(index);
		// get the item being played
		AudioItem selectedItem = (AudioItem)getListAdapter().getItem(index);
		if (selectedItem != null) {
			// Without a service only the local current index moves. With one, the service gets
			// this playlist first, so TRACK_INDEX refers to it, and resume is turned off because a
			// track was chosen explicitly.
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.applyPlaylist();
				audioService.setResumeEnabled(false);
				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra("com.sampledev.rokya_chamila.extra.TRACK_INDEX", index);
				startService(intent);
				// Clearing the title view makes the next updateSeekBar fetch it again and set the
				// service's now-playing text.
				trackTitleView = null;

				// bind the activity to the service
				if (!serviceBound) {
					bindRequested = true;
					bindService(intent, playerConnection, BIND_AUTO_CREATE);
				} else {
					updateSeekBar();
				}
			}
		}
	}

	/** Hands the given playlist to the audio service, keeping the service's current position where possible. */
	private void syncServicePlaylist(Playlist newPlaylist) {
		// When the service's playlist is a different object that matches newPlaylist, its current
		// track is located in newPlaylist. The service index is kept while it still points at the
		// service's current item; otherwise the item is searched for, then its URI. For example,
		// if the service's index is -1 and its current item sits at index 2 in newPlaylist,
		// newPlaylist's current index becomes 2.
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.initialize();
				if (!servicePlaylist.sameAs(playlist)) {
					if (!servicePlaylist.matches(newPlaylist))
						return;
					// make sure the position is set correctly
					int index = servicePlaylist.getCurrentIndex();
					if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							index = newPlaylist.indexOf(currentItem);
							// try a search by filename if not found
							if (index == -1)
								index = newPlaylist.indexOf(currentItem.getUri());
						} else {
							index = -1;
						}
					}
					if (newPlaylist.isValidIndex(index))
						newPlaylist.setCurrentIndex(index);
				}
				// The service's player state is copied even when its playlist is the same object
				// as the local one. With no service playlist at all, newPlaylist is handed over
				// without this step.
				newPlaylist.setPlayerState(audioService.getPlayerState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.applyPlaylist();
		}
	}

	private void setTotalTime(String text) {
		if (timeTotalView == null)
			timeTotalView = (TextView) findViewById(R.id.time_total);
		if (timeTotalView != null)
			timeTotalView.setText(text);
	}

	private String getRingtoneTypeName(int type) {
		String name = null;
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			name = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			name = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			name = getString(R.string.alarm_sound);
			break;
		default:
			// Only the three RingtoneManager types used by onContextItemSelected reach this
			// method; any other value throws.
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return name;
	}

	void setCurrentTime(String text) {
		if (timeCurrentView == null)
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		if (timeCurrentView != null) {
			timeCurrentView.setText(text);
		}
	}

	// Shows the stored shuffle and repeat modes in their indicators.
	void updateModeIndicators() {
		updateShuffleIndicator(getShuffleMode());
		updateRepeatIndicator(getRepeatMode());
	}

	// Clears the track info texts, so nothing from an earlier track is shown with new info.
	static void resetTrackInfo(Audio69925 activity) {
		activity.trackInfoTitle = null;
		activity.trackInfoAlbum = null;
		activity.trackInfoArtist = null;
		activity.trackInfoYear = null;
		activity.trackInfoShoutcast = null;
		activity.trackInfoDescription = null;
	}

	// Called once the new texts are set: they are shown from the top, not at the offset kept for
	// the previous track.
	static void resetTrackInfoScroll(Audio69925 activity) {
		activity.trackInfoScrollY = 0;
	}

	// The lookup has ended or was cancelled: the task and its item are dropped.
	static void clearTrackInfoRequest(Audio69925 activity) {
		activity.trackInfoTask = null;
		activity.pendingTrackItem = null;
	}

	final void setTrackTitle(String text) {
		// statusText keeps the text even when the view is missing. onSaveInstanceState saves it,
		// and the service receiver compares it with no_track.
		statusText = text;
		if (trackTitleView == null)
			trackTitleView = (TextView) findViewById(R.id.track_title);
		if (trackTitleView != null)
			trackTitleView.setText(text);
	}

	final void expandPlaylist() {
		// delegate playlist expansion to the playlist manager
		Intent expandIntent = new Intent("com.sampledev.rokya_chamila.Audio69925.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio69925_PlaylistManager.class);
		// The default playlist is built without setTracks and placed in the manager's static slot.
		// The intent then names the resource arrays to expand into it and asks for the result to
		// be saved to the file that loadPlaylist reads.
		Playlist defaultPlaylist = new PlaylistBuilder(this)
			.setName("Audio69925/playlist_492302_503402_69925")
			.setSource(PlaylistSource.AUTOMATIC)
			.setPlayMode(getShuffleMode())
			.setRepeatMode(getRepeatMode())
			.setOwner(getClass().getName())
			.build();
		if (defaultPlaylist != null) {
			Audio69925_PlaylistManager.setCurrentPlaylist(defaultPlaylist);
			expandIntent.putExtra("com.sampledev.rokya_chamila.PlaylistManager.extra.FILES_RES_ID", R.array.Audio69925_track_files);
			expandIntent.putExtra("com.sampledev.rokya_chamila.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio69925_track_titles);
			expandIntent.putExtra("com.sampledev.rokya_chamila.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio69925_track_descriptions);
			expandIntent.putExtra("com.sampledev.rokya_chamila.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio69925_track_types);
			expandIntent.putExtra("com.sampledev.rokya_chamila.PlaylistManager.extra.FILENAME", "Audio69925_playlist.json");
			expandIntent.putExtra("com.sampledev.rokya_chamila.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(expandIntent);
			// The spinner stays until a PLAYLIST_EXPANDED broadcast or an ERROR_EXPANDING status
			// calls hideProgress.
			showProgress();
		} else {
			// When no default playlist could be built, the list is filled from the current
			// playlist, which may be null.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			populateList(getListView());
		}
	}

	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		// fetch the stored preference
		SharedPreferences prefs = getSharedPreferences("com.sampledev.rokya_chamila.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			// The stored name wins. valueOf throws on a name that is not a RepeatMode and never
			// returns null, so the fallback below runs only when getSharedPreferences returns
			// null.
			repeatMode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}
		if (repeatMode == null) {
			if (playlist != null)
				repeatMode = playlist.getRepeatMode();
			else if (audioService != null)
				repeatMode = audioService.getRepeatMode();
			else
				repeatMode = RepeatMode.OFF;
		}
		return repeatMode;
	}

	final PlayMode getShuffleMode() {
		PlayMode shuffleMode = null;
		// fetch the stored preference
		SharedPreferences prefs = getSharedPreferences("com.sampledev.rokya_chamila.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			// Same lookup as getRepeatMode, under the PLAYLIST_MODE key, with SEQUENTIAL as the
			// stored default.
			shuffleMode = PlayMode.valueOf(prefs.getString("PLAYLIST_MODE", PlayMode.SEQUENTIAL.name()));
		}
		if (shuffleMode == null) {
			if (playlist != null)
				shuffleMode = playlist.getPlayMode();
			else if (audioService != null)
				shuffleMode = audioService.getPlayMode();
			else
				shuffleMode = PlayMode.SEQUENTIAL;
		}
		return shuffleMode;
	}

	private void saveListPosition() {
		// The first visible row and its top pixel offset are saved so populateList can restore
		// them with setSelectionFromTop. For example, row 12 scrolled up by 30 pixels saves
		// listIndex 12 and listTop -30; top is 0 when the list has no child views.
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();
		// save index and top position
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				// also save the player state and track
				if (playlist != null) {
					// The player state and current track are saved only when a playlist exists.
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	final boolean isPlayingFromPlaylist() {
		// The service's playlist must match ours. This gates the service receiver, the prev/next
		// routing and which of play or pause is shown.
		return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
	}

	private boolean hasPhoneService() {
		TelephonyManager manager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		return (manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}

	private Intent createShareIntent() {
		// build the string to send
		String textToSend = "";
		// The service's now-playing text is preferred while a track is prepared, skipping the
		// no_track placeholder, and a link's URI is appended. Otherwise the playlist's current
		// item is labelled. The app title is used only when both give empty text.
		if (audioService != null && audioService.isPrepared()) {
			String title = audioService.getNowPlayingText();
			if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
				textToSend = getString(R.string.listening_to, title);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.isLink()) {
				textToSend += (textToSend.length() > 0 ? " " : "") + item.getUri();
			}
		} else {
			if (playlist != null && playlist.getCurrentIndex() != -1) {
				textToSend = buildTrackLabel(playlist.getCurrentItem());
			}
		}
		if (textToSend.length() == 0) {
			textToSend = getString(R.string.listening_to, ActivityHelper.getAppTitle(this, themeId));
		}
		// return the fully-formed intent
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_TEXT, textToSend);
		return sendIntent;
	}

	/** Shows the progress action bar item. */
	private void showProgress() {
		// When the menu is not built yet, the request is kept in progressPending and replayed by
		// onCreateOptionsMenu.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			progressPending = true;
		}
	}

	/** Hides the progress action bar item. */
	final void hideProgress() {
		if (refreshMenuItem != null)
			refreshMenuItem.setActionView(null);
		progressPending = false;
	}

	final void updateSeekBar() {
		// The seek bar is looked up on every call because onStop drops the reference.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlayingFromPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.isPrepared()) {
					// Max is set to the duration and progress to the position, both as reported by
					// the service and formatted by TimeFormatter. A value of -1 from either means
					// unknown and shows 0:00.
					seekBar.setMax(audioService.getDuration());
					if (trackTitleView == null)
						setTrackTitle(audioService.getNowPlayingText());
					int seekPosition = audioService.getPosition();
					if (seekPosition != -1) {
						seekBar.setProgress(seekPosition);
						setCurrentTime(TimeFormatter.format(seekPosition));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					int duration = audioService.getDuration();
					if (duration != -1)
						setTotalTime(TimeFormatter.format(duration));
					else
						setTotalTime("0:00");

					if (audioService.isPlaying())
						seekBar.postDelayed(progressUpdater, 1000L);
				} else {
					seekBar.setProgress(0);
				}
				// A new change listener is attached on each call and replaces the previous one.
				seekBar.setOnSeekBarChangeListener(new Audio69925ProgressSeekListener(this));
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	final void savePlaylist() {
		Intent saveIntent = new Intent("com.sampledev.rokya_chamila.Audio69925.PlaylistManager.action.SAVE", null, this, Audio69925_PlaylistManager.class);
		saveIntent.putExtra("com.sampledev.rokya_chamila.PlaylistManager.extra.FILENAME", "Audio69925_playlist.json");
		// The playlist goes into the manager's static slot before the save intent is sent.
		// expandPlaylist hands its playlist over in the same way.
		Audio69925_PlaylistManager.setCurrentPlaylist(playlist);
		startService(saveIntent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onBackPressed() {
		ActivityTracker.backPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			if (id == R.id.play) {
				// start the player
				if (audioService != null) {
					// Play hands the local playlist to the service and starts its current track,
					// or index 0 without a playlist, replacing whatever the service was playing.
					audioService.setPlaylist(playlist);
					audioService.applyPlaylist();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.sampledev.rokya_chamila.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.sampledev.rokya_chamila.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				// pause the player
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.stop) {
				// stop the player
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.prev) {
				// While the service plays this playlist, prev and next go to the service.
				// Otherwise only the local current index moves, and the list redraws to show it.
				if (isPlayingFromPlaylist()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				} else {
					if (playlist != null) {
						playlist.moveToPrevious();
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.next) {
				if (isPlayingFromPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				} else {
					if (playlist != null) {
						playlist.moveToNext(AdvanceReason.MANUAL);
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Toggles between SEQUENTIAL and SHUFFLE; any mode other than SEQUENTIAL counts as
				// on.
				if (getShuffleMode() == PlayMode.SEQUENTIAL)
					setShuffleMode(PlayMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				else
					setShuffleMode(PlayMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			} else if (id == R.id.indicator_repeat_box) {
				RepeatMode repeatMode = getRepeatMode();
				// Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, showing a toast at each step.
				switch (repeatMode) {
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
					break; // do nothing
				}
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;
		// Menu items carry the adapter position as their item id, and listOffset turns it into a
		// playlist index. The group id chooses the action, and each case reports handled even when
		// its flag or data stopped it from acting.
		int index = item.getItemId();
		if (index != -1) {
			index += listOffset;
			switch (item.getGroupId()) {
			case 1: // ringtone
				if (ringtoneEnabled)
					setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
				handled = true;
				break;
			case 2: // notification sound
				if (notificationEnabled)
					setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
				handled = true;
				break;
			case 3: // alarm sound
				if (alarmEnabled)
					setAsRingtone(index, RingtoneManager.TYPE_ALARM);
				handled = true;
				break;
			case 4: // share
				if (shareEnabled) {
					String textToSend = null;
					if (playlist != null) {
						AudioItem selectedItem = playlist.getItem(index);
						if (selectedItem != null) {
							textToSend = buildTrackLabel(selectedItem);
							if (textToSend.length() == 0)
								textToSend = getString(R.string.listening_to, ActivityHelper.getAppTitle(this, themeId));
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (textToSend != null) {
						Intent sendIntent = new Intent(Intent.ACTION_SEND);
						sendIntent.setType("text/plain");
						sendIntent.putExtra(Intent.EXTRA_TEXT, textToSend);
						// start the activity
						startActivity(sendIntent);
					}
				}
				handled = true;
				break;
			case 6: // track info
				{
					if (playlist != null) {
						AudioItem trackItem = playlist.getItem(index);
						if (trackItem != null) {
							// The track info progress dialog is shown; onPrepareDialog for dialog
							// 3 then starts the lookup for pendingTrackItem.
							trackItem.getPlayerType().isLiveStream();
							pendingTrackItem = trackItem;
							showDialog(3);
						}
					}
					handled = true;
				}
				break;
			case 11: // start a download
				{
					if (playlist != null) {
						AudioItem selectedItem = playlist.getItem(index);
						// Only remote items that are not live streams are downloaded. With a bound
						// cache service the call is direct; otherwise an intent starts the service
						// with the same URI and autoplay flag.
						if (selectedItem != null && selectedItem.isRemote()) {
							// make sure the item is not a live stream
							PlayerType selectedPlayerType = selectedItem.getPlayerType();
							if (!selectedPlayerType.isLiveStream()) {
								if (audioCacheService != null) {
									audioCacheService.download(selectedItem.getUri(), false, true);
								} else {
									Intent downloadIntent = new Intent("com.sampledev.rokya_chamila.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
									downloadIntent.putExtra("com.sampledev.rokya_chamila.extra.FROM_URI", selectedItem.getUri());
									downloadIntent.putExtra("com.sampledev.rokya_chamila.extra.AUTOPLAY", true);
									startService(downloadIntent);
								}
							}
						}
					}
				}
				handled = true;
				break;
			case 12: // start a download without playing it
				{
					if (playlist != null) {
						AudioItem selectedItem = playlist.getItem(index);
						if (selectedItem != null && selectedItem.isRemote()) {
							// make sure the item is not a live stream
							PlayerType selectedPlayerType = selectedItem.getPlayerType();
							if (!selectedPlayerType.isLiveStream()) {
								if (audioCacheService != null) {
									audioCacheService.download(selectedItem.getUri(), false, false);
								} else {
									Intent downloadIntent = new Intent("com.sampledev.rokya_chamila.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
									downloadIntent.putExtra("com.sampledev.rokya_chamila.extra.FROM_URI", selectedItem.getUri());
									downloadIntent.putExtra("com.sampledev.rokya_chamila.extra.AUTOPLAY", false);
									startService(downloadIntent);
								}
							}
						}
					}
				}
				handled = true;
				break;
			case 13: // stop a download
				{
					// Cancelling needs a bound cache service; without one, nothing happens.
					if (playlist != null && audioCacheService != null) {
						AudioItem selectedItem = playlist.getItem(index);
						if (selectedItem != null) {
							audioCacheService.cancelDownload(selectedItem.getUri());
						}
					}
				}
				handled = true;
				break;
			case 14: // start playing the chosen track
				playTrack(index);
				handled = true;
				break;
			case 15: // play the chosen track
				playTrack(index);
				handled = true;
				break;
			case 16: // pause the current track
				if (audioService != null && playlist != null) {
					// Pause, stop and rewind act only when the chosen row is the current track of
					// the playlist the service is playing.
					boolean samePlaylist = playlist.matches(audioService.getPlaylist());
					boolean sameTrack = playlist.isCurrentIndex(index);
					if (samePlaylist && sameTrack) {
						audioService.applyPlaylist();
						audioService.setResumeEnabled(false);
						Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(intent);
					}
				}
				handled = true;
				break;
			case 17: // stop the current track
				if (audioService != null && playlist != null) {
					boolean samePlaylist = playlist.matches(audioService.getPlaylist());
					boolean sameTrack = playlist.isCurrentIndex(index);
					if (samePlaylist && sameTrack) {
						audioService.applyPlaylist();
						audioService.setResumeEnabled(false);
						Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(intent);
					}
				}
				handled = true;
				break;
			case 18: // rewind the chosen track to the beginning
				if (audioService != null && playlist != null) {
					boolean refreshNeeded = false;
					boolean samePlaylist = playlist.matches(audioService.getPlaylist());
					boolean sameTrack = playlist.isCurrentIndex(index);
					// For the playing track, the service seeks to 0 and the cache's resume
					// position for the item's key is reset to 0. For any other track only the
					// resume position is reset, which needs the cache service.
					if (samePlaylist && sameTrack) {
						audioService.applyPlaylist();
						audioService.setResumeEnabled(false);
						audioService.seekTo(0);
						if (audioCacheService != null)
							audioCacheService.setResumePosition(playlist.getItemKey(index), 0);
						refreshNeeded = true;
					} else {
						if (audioCacheService != null) {
							audioCacheService.setResumePosition(playlist.getItemKey(index), 0);
							refreshNeeded = true;
						}
					}
					// Rows redraw only when a position was actually reset.
					if (refreshNeeded) {
						// refresh the list
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					}
				}
				handled = true;
				break;
			case 19: // delete cache
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(index);
					if (selectedItem != null) {
						if (audioCacheService != null) {
							// Deleting works without a binding too: an intent carrying the URI
							// starts the cache service.
							audioCacheService.deleteFromCache(selectedItem.getUri());
						} else {
							Intent intent = new Intent("com.sampledev.rokya_chamila.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.sampledev.rokya_chamila.extra.FROM_URI", selectedItem.getUri());
							startService(intent);
						}
					}
				}
				handled = true;
				break;
			}
		}
		// otherwise send this event to the super class
		return handled || super.onContextItemSelected(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set first so the findViewById calls below find the controls.
		setContentView(R.layout.audio_list);

		ViewStub musicControlsStub = (ViewStub)findViewById(R.id.music_controls);
		if (musicControlsStub != null) {
			musicControlsStub.setLayoutResource(R.layout.music_controls);
			musicControlsStub.setInflatedId(View.NO_ID);
			// NO_ID as the inflated id keeps the root's own id. Views such as play and track_title
			// are found inside the inflated controls.
			View musicControlsView = musicControlsStub.inflate();
			if (musicControlsView == null) {
				// remove the view from the layout
				musicControlsStub.setVisibility(View.GONE);
			} else {
				// set the track title color
				TextView trackTitleView = (TextView)musicControlsView.findViewById(R.id.track_title);
				if (trackTitleView != null) {
					// parseColor throws IllegalArgumentException on a bad color string; it is
					// caught and the title keeps its layout color.
					try {
						trackTitleView.setTextColor(Color.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
					}
				}
			}
		}

		// Each control found is wired to onClick; missing views are skipped, so a layout without
		// some controls still works.
		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null)
			playButton.setOnClickListener(this);

		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null)
			pauseButton.setOnClickListener(this);

		ImageButton button = (ImageButton)findViewById(R.id.prev);
		if (button != null)
			button.setOnClickListener(this);

		button = (ImageButton)findViewById(R.id.next);
		if (button != null)
			button.setOnClickListener(this);

		View indicatorBox = findViewById(R.id.indicator_shuffle_box);
		if (indicatorBox != null)
			indicatorBox.setOnClickListener(this);

		indicatorBox = findViewById(R.id.indicator_repeat_box);
		if (indicatorBox != null)
			indicatorBox.setOnClickListener(this);

		// set the theme color
		if (themeId == -1)
			themeId = ActivityHelper.getThemeIndex(this);

		// set the theme for the action bar
		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActivityHelper.setupActionBar(actionBar, false, themeProvider.resolve(this, "classic"));
			ActivityHelper.applyTheme(this, actionBar, themeId);
		}

		// register the playlist view for context menus
		ListView playlistView = getListView();
		// Long-pressing a row then calls onCreateContextMenu with that row's position.
		registerForContextMenu(playlistView);

		// init the background frosting image
		View frostingView = findViewById(R.id.background_frosting);
		if (null != frostingView) frostingView.setBackgroundColor(0x7f333333);

		// The track info texts and flags are restored under the same keys onSaveInstanceState
		// writes. A missing key gives false, null or 0.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			pendingTrackItem = savedInstanceState.getParcelable("GettingTrackInfo");
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			// get the scroll location
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			statusText = savedInstanceState.getString("StatusText");
			// The title view may not exist, but setTrackTitle still restores statusText.
			if (statusText != null)
				setTrackTitle(statusText);

			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		pendingSelectionSync = false;
		// fill the list view
		if (!Audio69925_PlaylistManager.isLoadingOrExpanding(this)) {
			// check if the playlist can be expanded
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio69925_track_types, R.array.Audio69925_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// load the stored playlist, accepting any age while track info is shown
				long maxAgeInMillis = 0;
				if (showingTrackInfo || pendingTrackItem != null)
					maxAgeInMillis = 0;
				else
					maxAgeInMillis = 24 * 60 * 60 * 1000; // 24 hours
				// The playlist stays null until PLAYLIST_LOADED arrives, so the list is filled
				// from the receiver rather than here.
				loadPlaylist(maxAgeInMillis);
			} else {
				// create a playlist from the resources
				playlist = new PlaylistBuilder(this)
				.setName("Audio69925/playlist_492302_503402_69925")
				.setTracks(this, R.array.Audio69925_track_files, R.array.Audio69925_track_titles, R.array.Audio69925_track_descriptions, R.array.Audio69925_track_types)
				.setSource(PlaylistSource.AUTOMATIC)
				.setPlayMode(getShuffleMode())
				.setRepeatMode(getRepeatMode())
				.setOwner(getClass().getName())
				.build();
				populateList(playlistView);
			}
		} else {
			// A load or expansion from before is still running, so nothing new starts and its
			// broadcast will fill the list. The flags are recomputed only without saved state;
			// otherwise they came from the bundle above.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio69925_track_types, R.array.Audio69925_track_files);
				needRefreshAction = playlistExpandable;
			}
			// The spinner comes back only for an expansion, not for a plain load.
			if (Audio69925_PlaylistManager.isExpanding(this))
				showProgress();
		}

		// set the volume control stream
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityTracker.activityCreated(this);
		AnalyticsHelper.setup(this);

		// cache the current rotation
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null)
			displayRotation = display.getRotation();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		// Items store info.position, the adapter position, and onContextItemSelected adds
		// listOffset back. Rows outside the playlist get no entries, and the track info entry
		// needs a non-null item.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int index = info.position + listOffset;
		// check if we have not exceeded the playlist size
		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem audioItem = playlist.getItem(index);
			// create the menu with the ringtone, notification sound and alarm sound options
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// The ringtone entry is offered only when hasPhoneService() returns true. That is
			// either no TelephonyManager, or a phone type other than PHONE_TYPE_NONE.
			if (ringtoneEnabled && hasPhoneService()) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			// Notification, alarm and share entries depend only on their flags. The ringtone entry
			// above also needs hasPhoneService.
			if (notificationEnabled)
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			if (alarmEnabled)
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			if (shareEnabled)
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {

		Dialog dialog;
		// Dialog ids are 0 for about, 2 for track info and 3 for the progress shown while fetching
		// track info. Managed dialogs are created once per id, so onPrepareDialog refreshes their
		// contents before each showing.
		switch(id) {
		case 0: // about
			dialog = AboutDialogFactory.create(this);
			break;
		case 2: // track info
			{
				LayoutInflater factory = LayoutInflater.from(this);
				// trackInfoView is kept so onPrepareDialog and onSaveInstanceState can reach its
				// child views later.
				trackInfoView = factory.inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this)
						.setTitle(R.string.track_info_dialog_title)
						.setView(trackInfoView)
						.setPositiveButton(android.R.string.ok, new Audio69925PlaybackDismissListener(this))
						.setOnCancelListener(new Audio69925PlaybackCancelListener(this))
						.create();
			}
			break;
		case 3: // getting track info
			{
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new Audio69925TrackTaskCancelListener(this));
			}
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		// attach the share intent if sharing is enabled
		if (shareMenuEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				// The share intent is built from the state at the time the menu is created. The
				// share option item builds a fresh one when it is chosen.
				ShareActionProvider shareActionProvider = (ShareActionProvider)shareItem.getActionProvider();
				if (shareActionProvider != null) {
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					Intent intent = createShareIntent();
					// set the share intent
					shareActionProvider.setShareIntent(intent);
				}
			}
		} else
			menu.removeItem(R.id.share);

		// add the default menu items
		inflater.inflate(R.menu.default_options_menu, menu);

		// refreshMenuItem is kept only when refresh applies. A progress request made before the
		// menu existed is replayed now through showProgress.
		if (needRefreshAction) {
			// get the menu item for the refresh action
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressPending) {
				// start the progress indicator
				showProgress();
			}
		} else {
			// remove the refresh option
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		ActivityTracker.activityDestroyed(this);

		super.onDestroy();

		// A running track info lookup is cancelled, and the task and pending item fields are
		// cleared.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingTrackItem = null;

		audioService = null;
		if (frostingView != null) {
			frostingView.setImageDrawable(null);
			frostingView.setBackgroundDrawable(null);
			frostingView = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The adapter position plus listOffset gives the playlist index, and any non-negative
		// index is passed to playTrack.
		int index = listOffset + position;
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(intent);
			}
			handled = true;
			break;
		case R.id.refresh:
			// The list position is saved before expansion, so populateList can restore it when the
			// expanded playlist arrives.
			saveListPosition();
			expandPlaylist();
			handled = true;
			break;
		case R.id.share:
			startActivity(createShareIntent());
			handled = true;
			break;
		case R.id.shuffle_mode_on:
			setShuffleMode(PlayMode.SHUFFLE, null);
			handled = false;
			break;
		case R.id.shuffle_mode_off:
			setShuffleMode(PlayMode.SEQUENTIAL, null);
			handled = false;
			break;
		case R.id.repeat_mode_off:
			// Repeat items count as handled only when a playlist exists; otherwise they fall
			// through to ActivityHelper and the superclass.
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService service = audioService;
				// Scrolls only when the service plays this playlist and has a current track. For
				// example, current index 7 with listOffset 0 selects row 7; otherwise a toast says
				// there is no current track.
				if (service != null && playlist.matches(service.getPlaylist()) && service.getPlaylist().getCurrentIndex() != -1) {
					getListView().setSelection(service.getPlaylist().getCurrentIndex() - listOffset);
					handled = true;
					break;
				}
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		}
		// otherwise send this event to the helper and the super class
		return handled || ActivityHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		ActivityTracker.activityPaused(this);
		super.onPause();
		// save the list position
		saveListPosition();
		retainingInstance = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		if (id == 2) {
			// Each section (artist, album, year, shoutcast, description) shows its heading,
			// separator and text only for a non-empty value and hides all three otherwise. A
			// reused dialog therefore drops sections left from an earlier track.
			if (showingTrackInfo && trackInfoView != null) {
				// update the title
				TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0)
						titleText.setText(trackInfoTitle);
					else
						titleText.setText(getString(R.string.track_has_no_title));
				}
				// update the artist
				View infoHeading = trackInfoView.findViewById(R.id.artist_heading);
				View infoSeparator = trackInfoView.findViewById(R.id.artist_line);
				TextView infoText = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (infoHeading != null)
						infoHeading.setVisibility(View.VISIBLE);
					if (infoSeparator != null)
						infoSeparator.setVisibility(View.VISIBLE);
					if (infoText != null) {
						infoText.setText(trackInfoArtist);
						infoText.setVisibility(View.VISIBLE);
					}
				} else {
					if (infoHeading != null)
						infoHeading.setVisibility(View.GONE);
					if (infoSeparator != null)
						infoSeparator.setVisibility(View.GONE);
					if (infoText != null)
						infoText.setVisibility(View.GONE);
				}
				// update the album
				infoHeading = trackInfoView.findViewById(R.id.album_heading);
				infoSeparator = trackInfoView.findViewById(R.id.album_line);
				infoText = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (infoHeading != null)
						infoHeading.setVisibility(View.VISIBLE);
					if (infoSeparator != null)
						infoSeparator.setVisibility(View.VISIBLE);
					if (infoText != null) {
						infoText.setText(trackInfoAlbum);
						infoText.setVisibility(View.VISIBLE);
					}
				} else {
					if (infoHeading != null)
						infoHeading.setVisibility(View.GONE);
					if (infoSeparator != null)
						infoSeparator.setVisibility(View.GONE);
					if (infoText != null)
						infoText.setVisibility(View.GONE);
				}
				// update the year
				infoHeading = trackInfoView.findViewById(R.id.year_heading);
				infoSeparator = trackInfoView.findViewById(R.id.year_line);
				infoText = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (infoHeading != null)
						infoHeading.setVisibility(View.VISIBLE);
					if (infoSeparator != null)
						infoSeparator.setVisibility(View.VISIBLE);
					if (infoText != null) {
						infoText.setText(trackInfoYear);
						infoText.setVisibility(View.VISIBLE);
					}
				} else {
					if (infoHeading != null)
						infoHeading.setVisibility(View.GONE);
					if (infoSeparator != null)
						infoSeparator.setVisibility(View.GONE);
					if (infoText != null)
						infoText.setVisibility(View.GONE);
				}
				// update the shoutcast
				infoHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				infoSeparator = trackInfoView.findViewById(R.id.shoutcast_line);
				infoText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (infoHeading != null)
						infoHeading.setVisibility(View.VISIBLE);
					if (infoSeparator != null)
						infoSeparator.setVisibility(View.VISIBLE);
					if (infoText != null) {
						infoText.setText(trackInfoShoutcast);
						infoText.setVisibility(View.VISIBLE);
					}
				} else {
					if (infoHeading != null)
						infoHeading.setVisibility(View.GONE);
					if (infoSeparator != null)
						infoSeparator.setVisibility(View.GONE);
					if (infoText != null)
						infoText.setVisibility(View.GONE);
				}
				// update the description
				infoHeading = trackInfoView.findViewById(R.id.description_heading);
				infoSeparator = trackInfoView.findViewById(R.id.description_line);
				infoText = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (infoHeading != null)
						infoHeading.setVisibility(View.VISIBLE);
					if (infoSeparator != null)
						infoSeparator.setVisibility(View.VISIBLE);
					if (infoText != null) {
						infoText.setText(trackInfoDescription);
						infoText.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						// Posting defers the scroll until after the current layout pass, when the
						// scroll view holds the new text.
						if (scrollView != null)
							scrollView.post(new Audio69925ScrollPositionRunnable(this, scrollView));
					}
				} else {
					if (infoHeading != null)
						infoHeading.setVisibility(View.GONE);
					if (infoSeparator != null)
						infoSeparator.setVisibility(View.GONE);
					if (infoText != null)
						infoText.setVisibility(View.GONE);
				}
			}
		} else if (id == 3) {
			// Live streams use StreamMetadataTask on the URI, assets use MetadataLoadTask on an
			// asset file descriptor, and everything else uses RemoteMetadataTask on the URI. The
			// running task is kept in trackInfoTask so it can be cancelled.
			AudioItem trackItem = pendingTrackItem;
			if (trackItem != null) {
				if (trackItem.getPlayerType().isLiveStream()) {
					StreamMetadataCallback metadataCallback = new StreamMetadataCallback(this, trackItem);
					StreamMetadataTask metadataTask = new StreamMetadataTask(metadataCallback);
					trackInfoTask = metadataTask;
					metadataTask.execute(trackItem.getUri());
				} else {
					Audio69925PlaybackTrackInfoCallback trackInfoCallback = new Audio69925PlaybackTrackInfoCallback(this, trackItem);
					if (trackItem.isAsset()) {
						MetadataLoadTask loadTask = new MetadataLoadTask(trackInfoCallback);
						trackInfoTask = loadTask;
						try {
							String filename = trackItem.getUri();
							// prefix the playlist's asset folder, if any
							String assetFolder = (playlist != null) ? playlist.getFolder() : null;
							// With folder "audio" and URI "a.mp3", the opened asset path is
							// "audio/a.mp3"; a null or empty folder leaves the URI unchanged.
							if (assetFolder != null && !"".equals(assetFolder))
								filename = assetFolder + '/' + filename;
							AssetFileDescriptor assetDescriptor = getAssets().openFd(filename);
							loadTask.execute(assetDescriptor);
						} catch (IOException e) {
							e.printStackTrace();
							trackInfoTask = null;
							pendingTrackItem = null;
							if (handler != null)
								handler.post(new Audio69925TrackInfoRunnable(this, trackItem));
						}
					} else {
						RemoteMetadataTask loadTask = new RemoteMetadataTask(trackInfoCallback);
						trackInfoTask = loadTask;
						loadTask.execute(trackItem.getUri());
					}
				}
			} else if (handler != null) {
				// With no pending item, the error runnable is posted instead of starting a lookup.
				handler.post(new Audio69925TrackInfoErrorRunnable(this));
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Each time the menu opens, the submenu entries matching the stored modes are checked. Any
		// repeat mode other than ONE_TRACK and ALL_TRACKS checks the off entry.
		MenuItem menuItem = menu.findItem(R.id.shuffle_mode);
		if (menuItem != null) {
			SubMenu subMenu = menuItem.getSubMenu();
			if (subMenu != null) {
				menuItem = subMenu.findItem(getShuffleMode() == PlayMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (menuItem != null)
					menuItem.setChecked(true);
			}
		}
		menuItem = menu.findItem(R.id.repeat_mode);
		if (menuItem != null) {
			SubMenu subMenu = menuItem.getSubMenu();
			if (subMenu != null) {
				int itemToSelect = R.id.repeat_mode_off;
				RepeatMode repeatMode = getRepeatMode();
				switch (repeatMode) {
				case ONE_TRACK:
					itemToSelect = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					itemToSelect = R.id.repeat_mode_all;
					break;
				default:
					break;
				}
				menuItem = subMenu.findItem(itemToSelect);
				if (menuItem != null)
					menuItem.setChecked(true);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// Only an expandable playlist can change while the screen is hidden. An EXPANDED status
		// runs expansion again, and SAVED reloads with a 24 * 60 * 60 * 1000 = 86,400,000 ms age
		// limit.
		if (playlistExpandable) {
			ActivityTracker.activityRestarted();
			// check if the playlist has been expanded or saved without being retrieved
			PlaylistStatus playlistStatus = Audio69925_PlaylistManager.getStoredStatus(this);
			if (playlistStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (playlistStatus == PlaylistStatus.SAVED) {
				loadPlaylist(24 * 60 * 60 * 1000); // 24 hours
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Held until onResume, where it is applied to the list view and cleared.
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		ActivityTracker.activityResumed(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		// The list's own state is saved alongside the preference-based position from
		// saveListPosition.
		listState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable("listState", listState);

		// The item is omitted when null, so onCreate restores null.
		if (pendingTrackItem != null)
			savedInstanceState.putParcelable("GettingTrackInfo", pendingTrackItem);
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is read only while the dialog is shown; otherwise the key is left out
		// and onCreate falls back to 0.
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
		savedInstanceState.putString("TrackInfoYear", trackInfoYear);
		savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
		savedInstanceState.putBoolean("StartProgressWhenActionReady", progressPending);
		savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
		savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		savedInstanceState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();

		ActivityTracker.activityStarted(this);

		ActivityHelper.updateActionBar(getSupportActionBar(), themeId);

		// read the current player type setting
		playerType = PodcastPreferences.getPlayerType(this);

		// bindRequested stops a second bind while the first is pending. The START action intent,
		// with player type 0, is used only to bind here.
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			Intent intent = new Intent("com.sampledev.rokya_chamila.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.sampledev.rokya_chamila.extra.PLAYER_TYPE", 0);
			bindService(intent, playerConnection, BIND_AUTO_CREATE);
		}

		if (audioServiceReceiver == null) {
			// The service receiver listens for state, text, position, track and error broadcasts,
			// but it acts only while the service plays this playlist.
			IntentFilter filter = new IntentFilter("com.sampledev.rokya_chamila.broadcast.STATE_CHANGED");
			filter.addAction("com.sampledev.rokya_chamila.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.sampledev.rokya_chamila.broadcast.POSITION_CHANGED");
			filter.addAction("com.sampledev.rokya_chamila.broadcast.TRACK_CHANGED");
			filter.addAction("com.sampledev.rokya_chamila.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
				registerReceiver(audioServiceReceiver, filter);
		}

		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.sampledev.rokya_chamila.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.sampledev.rokya_chamila.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null)
				registerReceiver(setRingtoneReceiver, filter);
		}

		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter("com.sampledev.rokya_chamila.Audio69925.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.sampledev.rokya_chamila.Audio69925.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.sampledev.rokya_chamila.Audio69925.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.sampledev.rokya_chamila.Audio69925.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.sampledev.rokya_chamila.Audio69925.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new PlaylistManagerReceiver(this);
			if (playlistReceiver != null)
				registerReceiver(playlistReceiver, filter);
		}

		// Shows the service's current state once the receivers are registered.
		updateSeekBar();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// The playlist is saved unless the manager is already saving or expanding.
		if (playlistExpandable && !Audio69925_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (cacheRefreshTask != null) {
			cacheRefreshTask.cancel(true);
			cacheRefreshTask = null;
		}

		// Unbinds a connection that was established or is still pending. Resetting bindRequested
		// lets the next onStart bind again.
		if (serviceBound || bindRequested) {
			unbindService(playerConnection);
			serviceBound = false;
			bindRequested = false;
		}

		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (setRingtoneReceiver != null) {
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}

		// View references are dropped so the next start looks them up again.
		trackTitleView = null;
		seekBar = null;
		hideProgress();

		ActivityTracker.activityStopped(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}

	public static class AudioCacheServiceReceiver extends BroadcastReceiver {
		Audio69925 activity;

		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}

	public static class AudioServiceReceiver extends BroadcastReceiver {
		/**
		 * Keeps a reference to the activity, and it is registered only between onStart and onStop.
		 */
		final Audio69925 activity;

		public AudioServiceReceiver(Audio69925 activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// only react while the service plays this activity's playlist
			if (activity.isPlayingFromPlaylist()) {
				if ("com.sampledev.rokya_chamila.broadcast.STATE_CHANGED".equals(action)) {
					String newStateValue = intent.getStringExtra("com.sampledev.rokya_chamila.extra.STATE");
					intent.getIntExtra("com.sampledev.rokya_chamila.extra.PLAYER_TYPE", 0);
					// The state extra must name a PlayerState constant; valueOf throws otherwise.
					PlayerState newState = PlayerState.valueOf(newStateValue);

					switch (newState) {
					case Preparing:
						// set the track title
						if (activity.audioService != null)
							activity.setTrackTitle(activity.audioService.getNowPlayingText());
						// hide the play button
						activity.updatePlayPauseButtons(true);
						// stop blinking and show the time view
						if (activity.timeBlinker != null && activity.timeCurrentView != null) {
							activity.timeBlinker.stop();
							activity.timeCurrentView.setVisibility(View.VISIBLE);
						}
						// reset the progress bar
						if (activity.seekBar != null)
							activity.seekBar.setProgress(0);
						activity.setCurrentTime("0:00");
						break;
					// On Stopped, the progress is reset and play is shown. The title is cleared
					// unless it already shows the no_track text.
					case Stopped: {
						// reset the progress bar
						if (activity.seekBar == null)
							activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						activity.setCurrentTime("0:00");
						// hide the pause button
						activity.updatePlayPauseButtons(false);
						// stop blinking and show the time view
						if (activity.timeBlinker != null && activity.timeCurrentView != null) {
							activity.timeBlinker.stop();
							activity.timeCurrentView.setVisibility(View.VISIBLE);
						}
						if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
							activity.setTrackTitle("");
						break;
					}
					case Playing: {
						// update the progress bar
						activity.updateSeekBar();
						// always show the pause button
						activity.updatePlayPauseButtons(true);
						// stop blinking and show the time view
						if (activity.timeBlinker != null && activity.timeCurrentView != null) {
							activity.timeBlinker.stop();
							activity.timeCurrentView.setVisibility(View.VISIBLE);
						}
						break;
					}
					// On Paused, play is shown and the current time starts blinking until the next
					// Preparing, Playing or Stopped state.
					case Paused:
						// always show the play button
						activity.updatePlayPauseButtons(false);
						// blink the current time view
						if (activity.timeBlinker != null)
							activity.timeBlinker.start();
						break;
					default:
						break;
					}
					// update the list
					BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
					// Rows redraw after every state change so they reflect the new state.
					if (adapter != null)
						adapter.notifyDataSetChanged();
				} else if ("com.sampledev.rokya_chamila.broadcast.POSITION_CHANGED".equals(action)) {
					// set the new seek position on the seek bar
					if (activity.seekBar != null) {
						// A missing position extra defaults to 0, which shows 0:00.
						int seekPosition = intent.getIntExtra("com.sampledev.rokya_chamila.extra.SEEK_POSITION", 0);
						activity.seekBar.setProgress(seekPosition);
						activity.setCurrentTime(TimeFormatter.format(seekPosition));
					}
				} else if ("com.sampledev.rokya_chamila.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
					// set the track title to the new text or to "No Track" if no text has been defined
					String nowPlayingText = intent.getStringExtra("com.sampledev.rokya_chamila.extra.NOW_PLAYING_TEXT");
					// Empty text shows no_track. While the service is stopped, a title other than
					// no_track is cleared instead of updated, matching the Stopped branch.
					if (nowPlayingText == null || nowPlayingText.length() == 0) {
						nowPlayingText = activity.getString(R.string.no_track);
					} else {
						if (activity.audioService != null && activity.audioService.getPlayerState() == PlayerState.Stopped) {
							if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
								nowPlayingText = "";
						}
					}
					activity.setTrackTitle(nowPlayingText);
				} else if ("com.sampledev.rokya_chamila.broadcast.TRACK_CHANGED".equals(action)) {
					// nothing to do
				} else if ("com.sampledev.rokya_chamila.broadcast.ERROR".equals(action)) {
					String errorMessage = intent.getStringExtra("com.sampledev.rokya_chamila.extra.ERROR_MESSAGE");
					if (errorMessage != null) {
						activity.setTrackTitle(errorMessage);
					}
				}
			}
		}
	}

	public static class PlaylistManagerReceiver extends BroadcastReceiver {
		final Audio69925 activity;

		public PlaylistManagerReceiver(Audio69925 activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.sampledev.rokya_chamila.Audio69925.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Computed before the playlist is replaced, so the service is compared with the
				// old local playlist. A service without a playlist counts as playing ours.
				boolean playingFromPlaylist = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist));
				// get the old shuffle and repeat modes
				RepeatMode oldRepeatMode = activity.getRepeatMode();
				PlayMode oldPlayMode = activity.getShuffleMode();
				// The loaded playlist arrives through the manager's static slot. The stored
				// shuffle and repeat modes are then applied to it so they override whatever modes
				// it carried.
				Playlist newPlaylist = Audio69925_PlaylistManager.getCurrentPlaylist();
				if (newPlaylist != null) {
					activity.playlist = newPlaylist;
					// preserve the shuffle and repeat modes
					activity.playlist.setRepeatMode(oldRepeatMode);
					activity.playlist.setPlayMode(oldPlayMode);
					// synchronize the audio service playlist
					activity.syncServicePlaylist(activity.playlist);
					// refresh the list
					activity.populateList(activity.getListView());
					activity.updateShuffleIndicator(activity.getShuffleMode());
					activity.updateRepeatIndicator(activity.getRepeatMode());
					activity.savePlaylist();
					if (playingFromPlaylist) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.applyPlaylist();
					}
					// update the player state
					activity.updateSeekBar();
					// When the service is paused on this playlist, the time starts blinking again,
					// matching the Paused broadcast.
					if (activity.audioService != null && activity.isPlayingFromPlaylist() && activity.audioService.getPlayerState() == PlayerState.Paused)
						if (activity.timeBlinker != null)
							activity.timeBlinker.start();
				}
			} else if ("com.sampledev.rokya_chamila.Audio69925.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// try again ...
				activity.expandPlaylist();
			} else if ("com.sampledev.rokya_chamila.Audio69925.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				// Same hand-over as for a loaded playlist, without the extra save. The spinner is
				// hidden even when expansion produced no playlist.
				boolean playingFromPlaylist = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist));
				// get the old shuffle and repeat modes
				RepeatMode oldRepeatMode = activity.getRepeatMode();
				PlayMode oldPlayMode = activity.getShuffleMode();
				// update the playlist; this will be null if expanding failed
				Playlist newPlaylist = Audio69925_PlaylistManager.getCurrentPlaylist();
				if (newPlaylist != null) {
					activity.playlist = newPlaylist;
					// preserve the shuffle and repeat modes
					activity.playlist.setRepeatMode(oldRepeatMode);
					activity.playlist.setPlayMode(oldPlayMode);
					// synchronize the audio service playlist
					activity.syncServicePlaylist(activity.playlist);
					// refresh the list
					activity.populateList(activity.getListView());
					activity.updateShuffleIndicator(activity.getShuffleMode());
					activity.updateRepeatIndicator(activity.getRepeatMode());
					if (playingFromPlaylist) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.applyPlaylist();
					}
				}
				// stop showing the progress indicator
				activity.hideProgress();
			} else if ("com.sampledev.rokya_chamila.Audio69925.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
				// nothing to do
			} else if ("com.sampledev.rokya_chamila.Audio69925.PlaylistManager.broadcast.ERROR".equals(action)) {
				// stop showing the progress indicator if expanding failed
				String statusName = intent.getStringExtra("com.sampledev.rokya_chamila.PlaylistManager.extra.STATUS");
				// Only ERROR_EXPANDING hides the spinner, and any other status is ignored. valueOf
				// throws on a name that is not a PlaylistStatus.
				if (statusName != null) {
					PlaylistStatus playlistStatus = PlaylistStatus.valueOf(statusName);
					switch (playlistStatus) {
					case ERROR_EXPANDING:
						activity.hideProgress();
						break;
					default:
						break;
					}
				}
			}
		}
	}

	public static class SetRingtoneReceiver extends BroadcastReceiver {
		final Audio69925 activity;

		public SetRingtoneReceiver(Audio69925 activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.sampledev.rokya_chamila.SetRingtoneService.RINGTONE_SET".equals(action)) {
				// nothing to do
			} else if ("com.sampledev.rokya_chamila.SetRingtoneService.ERROR".equals(action)) {
				// nothing to do
			}
		}
	}
}
