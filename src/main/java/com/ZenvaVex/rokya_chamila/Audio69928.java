/*
 * Shows one audio playlist as a list with play, pause, previous, next, shuffle, repeat and seek
 * controls, and drives a bound AudioService. Requests go out as startService intents to the audio,
 * cache, ring-tone and playlist-manager services, and replies come back as broadcasts to the three
 * receivers that onStart registers and onStop unregisters. The playlist field is shared with those
 * receivers: onCreate either builds it from resource arrays or asks the playlist manager to load
 * or expand it, and the loaded and expanded handlers replace it and push it to the service.
 * Shuffle and repeat live in one named SharedPreferences file, while the list scroll position
 * lives in the activity's own preferences. Track metadata goes through managed dialogs: the
 * progress dialog starts a metadata task for trackInfoItem, and the track-info dialog displays the
 * trackInfo fields.
 */
package com.ZenvaVex.rokya_chamila;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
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

public class Audio69928 extends SherlockListActivity
implements View.OnClickListener {

    /**
     * Dialog ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog; the
     * track-info and progress ids are package-visible.
     */
    private static final int ABOUT_DIALOG_ID = 0;
    static final int TRACK_INFO_DIALOG_ID = 2;
    static final int PROGRESS_DIALOG_ID = 3;

    /**
     * Context menu group ids. onCreateContextMenu adds each item under a group with the clicked
     * adapter position as its item id, and onContextItemSelected dispatches on the group and adds
     * positionOffset to that id to get the playlist index. Only the track-info, ringtone,
     * notification, alarm and share groups are added there.
     */
    private static final int SET_RINGTONE_CONTEXT_MENU_ID = 1;
    private static final int SET_NOTIFICATION_CONTEXT_MENU_ID = 2;
    private static final int SET_ALARM_CONTEXT_MENU_ID = 3;
    private static final int SHARE_NOW_PLAYING_TEXT_CONTEXT_MENU_ID = 4;
    private static final int URI_INFO_CONTEXT_MENU_ID = 6;
    private static final int CACHE_ITEM_CONTEXT_MENU_ID = 11;
    private static final int DOWNLOAD_ITEM_CONTEXT_MENU_ID = 12;
    private static final int CANCEL_DOWNLOAD_CONTEXT_MENU_ID = 13;
    private static final int PLAY_ITEM_CONTEXT_MENU_ID = 14;
    private static final int START_ITEM_CONTEXT_MENU_ID = 15;
    private static final int PAUSE_ITEM_CONTEXT_MENU_ID = 16;
    private static final int STOP_ITEM_CONTEXT_MENU_ID = 17;
    private static final int PLAYBACK_POSITION_ITEM_CONTEXT_MENU_ID = 18;
    private static final int DELETE_ITEM_CONTEXT_MENU_ID = 19;

    private static boolean sShowHints = true;

    /**
     * Shared by all instances; onCreate resolves the action bar style named classic through it.
     */
    private static ThemeProvider themeProvider = new ThemeProvider();

    private Audio69928$PlaylistManagerReceiver playlistManagerReceiver;
    private Audio69928CacheSyncTask cacheSyncTask;
    private View trackInfoView;
    /**
     * Vertical scroll of the track-info dialog, captured in onSaveInstanceState while the dialog
     * shows and read back in onCreate.
     */
    int trackInfoScrollY;

    /**
     * Metadata shown in the track-info dialog; onPrepareDialog hides the row of any field that is
     * null or empty, and all six travel through the saved instance state.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    /**
     * Item whose metadata was last requested. It must be set before
     * showDialog(PROGRESS_DIALOG_ID), because onPrepareDialog reads it to choose the task. When it
     * is non-null at save time, onCreate shows the track info again after recreation.
     */
    AudioItem trackInfoItem;
    /**
     * Running metadata task; onDestroy cancels it.
     */
    TrackInfoTask infoTask;

    /**
     * True when the track resources need expanding by the playlist manager. It decides whether
     * onCreate goes through the manager or builds the list in place, whether onRestart reloads,
     * and whether onStop saves.
     */
    private boolean playlistExpandable;
    /**
     * When true, the next bindListAdapter call that has a playlist and a service may start track
     * 0, and then the flag is cleared; onCreate sets it false.
     */
    boolean restorePending;
    /**
     * Set in onRetainNonConfigurationInstance and cleared in onPause.
     */
    private boolean retainingConfig;
    /**
     * List scroll state taken in onRestoreInstanceState and applied once in onResume, then
     * dropped.
     */
    private Parcelable listState;

    /**
     * Refresh action item kept from onCreateOptionsMenu. It is null before the menu exists or when
     * the menu has no refresh item, and then progress can only be deferred.
     */
    private MenuItem refreshItem;

    /**
     * Set when progress was requested before refreshItem existed; onCreateOptionsMenu shows the
     * indicator then. It is saved across recreation.
     */
    private boolean progressPending;
    /**
     * Whether the options menu keeps its refresh item; it follows playlistExpandable.
     */
    private boolean needRefresh;
    boolean showingTrackInfo;

    /**
     * Private and never assigned, so it is 0: adapter positions equal playlist indices, and every
     * conversion below adds or subtracts it.
     */
    private int positionOffset;

    /**
     * The activity's playlist. The playlist-manager receiver replaces it after a load or
     * expansion, and it may be null until then.
     */
    Playlist playlist;
    Audio69928CacheSyncTask pendingTask;

    /**
     * The views are looked up lazily and cached. onStop clears seekBar and trackTitleView, so they
     * are looked up again after a restart.
     */
    SeekBar seekBar;
    TextView timeCurrent;
    private TextView timeTotal;
    private TextView trackTitleView;
    private ImageView backgroundView;
    private ImageButton playButton;
    private ImageButton pauseButton;

    /**
     * Last text passed to setTrackTitle, kept even when no title view exists. The service receiver
     * compares it with the no-track string, and it is saved and restored with the instance state.
     */
    String statusText;

    /**
     * Null until the playback service connection fills it in, and cleared in onDestroy; callers
     * check it before use.
     */
    AudioService audioService;
    private Audio69928$AudioServiceReceiver audioServiceReceiver;
    boolean cacheEnabled;
    /**
     * When null, the cache actions fall back to startService intents to AudioCacheService instead
     * of direct calls.
     */
    AudioCacheService audioCacheService;
    boolean cacheServiceBound = false;
    private Audio69928$SetRingtoneReceiver setRingtoneReceiver;

    /**
     * -1 means not yet resolved. onCreate reads it once, and it feeds the action bar and the app
     * title used for sharing.
     */
    private int themeIndex = -1;
    /**
     * Refreshed from PodcastPreferences on each onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * One Toast is reused, so a new message replaces the text of the one on screen instead of
     * queueing behind it.
     */
    private Toast toast = null;

    /**
     * bindRequested stops onStart or playTrack from binding again while a bind is pending; onStop
     * unbinds when either flag is set and clears both.
     */
    boolean serviceBound = false;
    private boolean bindRequested = false;

    /**
     * Feature switches that gate the context menu entries and their actions; all start true and
     * nothing here changes them.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareActionEnabled = true;

    boolean hintShown = false;

    /**
     * Created with the activity, so it posts to the thread the activity was constructed on. It
     * runs the track-info fallback and error runnables after onPrepareDialog returns.
     */
    private final Handler handler = new Handler();

    /**
     * Display rotation recorded in onCreate.
     */
    private int lastRotation = -1;

    /**
     * The same connection object must be passed to bindService and unbindService, so each is
     * created once per activity in the constructor.
     */
    private ServiceConnection audioConnection;
    private ServiceConnection cacheConnection;

    // Blinks the current time while playback is paused.
    DelayedRunner timeBlinker = new DelayedRunner(new Audio69928BlinkRunnable(this));
    // True while the blink has hidden the current time.
    boolean blinkHidden = false;
    /**
     * Posted on the seek bar one second after updateSeekBar when the service is playing.
     */
    Runnable progressUpdater = new Audio69928ProgressUpdater(this);

    public Audio69928() {
        super();
        audioConnection = new PlaybackServiceConnection(this);
        cacheConnection = new Audio69928CacheServiceConnection(this);
    }

    /**
     * Clears the track-info fields, so fields a new result does not set do not carry over.
     */
    static void resetTrackInfo(final Audio69928 activity) {
        activity.trackInfoTitle = null;
        activity.trackInfoAlbum = null;
        activity.trackInfoArtist = null;
        activity.trackInfoYear = null;
        activity.trackInfoShoutcast = null;
        activity.trackInfoDescription = null;
    }

    /**
     * Called once the new fields are set: the next dialog shows them from the top, not at the
     * offset kept for the previous track.
     */
    static void resetTrackInfoScroll(final Audio69928 activity) {
        activity.trackInfoScrollY = 0;
    }

    /**
     * Drops the finished (or cancelled) metadata request, so a later save does not restart it.
     */
    static void clearTrackInfoRequest(final Audio69928 activity) {
        activity.infoTask = null;
        activity.trackInfoItem = null;
    }

    /**
     * Builds the text for one item: the title, then whichever of album, artist and year are
     * non-empty in parentheses, then the URI for link items. For title Song, album A, no artist
     * and year 1999 the text is Song (A, 1999). Without a title only the URI is used, and a null
     * item leaves the text empty. The result is always passed through the listening_to format
     * string.
     */
    private String getNowPlayingText(final AudioItem item) {
        
        String nowPlayingText = "";
        boolean hasPrefix = false;

        if (item != null) {
            
            final String title = item.getTitle();
            
            if ((title != null) && (title.length() > 0)) {
                
                final String album = item.getAlbum();
                final String artist = item.getArtist();
                final String year = item.getYear();
                
                boolean hasAlbum = (album != null) && (album.length() > 0);
                boolean hasArtist = (artist != null) && (artist.length() > 0);
                boolean hasYear = (year != null) && (year.length() > 0);
                
                nowPlayingText = title;
                
                if (hasAlbum || hasArtist || hasYear) {
                    
                    nowPlayingText += " (";
                    
                    if (hasAlbum) {
                        nowPlayingText += album;
                        if (hasArtist) {
                            nowPlayingText += ", " + artist;
                        }
                        if (hasYear) {
                            nowPlayingText += ", " + year;
                        }
                    }
                    else if (hasArtist) {
                        nowPlayingText += artist;
                        if (hasYear) {
                            nowPlayingText += ", " + year;
                        }
                    }
                    else if (hasYear) {
                        nowPlayingText += year;
                    }
                    
                    nowPlayingText += ")";
                }
                
                if (item.isLink()) {
                    
                    // The title is non-empty in this branch, so a space always separates it from
                    // the URI.
                    hasPrefix = nowPlayingText.length() > 0;
                    if (hasPrefix) {
                        nowPlayingText += ' ';
                    }
                    nowPlayingText += item.getUri();
                }
            }
            else {
                
                // Fallback for untitled items; the URI is used only when it is non-empty.
                final String filename = item.getUri();

                if ((filename != null) && (filename.length() > 0)) {
                    nowPlayingText = item.getUri();
                }
            }
        }
        
        return getString(R.string.listening_to, nowPlayingText); 
    }

    /**
     * The checks run in order: external storage mounted, a playlist, a valid index, a non-live
     * item, and telephony for the ringtone type. Each failure shows a toast. Only when all pass
     * are the item, the playlist folder and the type sent to SetRingtoneService.
     * getRingtoneTypeName throws for any type other than the three RingtoneManager constants the
     * context menu passes.
     */
    private void setRingtone(final int index, final int ringtoneType) {

        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {

            if (playlist != null) {
                
                AudioItem item = null;
                
                if (playlist.isValidIndex(index)) {
                    item = playlist.getItem(index);
                }

                if (item != null) {
                    
                    if (item.getType().isLive()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                    }
                    else if (!hasPhoneService() && (ringtoneType == RingtoneManager.TYPE_RINGTONE)) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                    else {
                        // onStart registers a receiver for this service's RINGTONE_SET and ERROR
                        // actions.
                        final Intent intent = new Intent(this, SetRingtoneService.class); 
                        intent.putExtra("com.sampledev.rokya_chamila.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.sampledev.rokya_chamila.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.sampledev.rokya_chamila.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        
                        startService(intent);
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();            
        }
    }
    
    /**
     * Asks the playlist manager to read the saved playlist from Audio69928_playlist.json, with
     * maxAge in milliseconds. The playlist-manager receiver handles the PLAYLIST_LOADED and
     * PLAYLIST_NOT_LOADED broadcasts; the second one starts an expansion.
     */
    private void loadPlaylist(long maxAge) {
        final Intent intent = new Intent(this, Audio69928_PlaylistManager.class);
        intent.setAction("com.sampledev.rokya_chamila.Audio69928.PlaylistManager.action.LOAD");
        intent.putExtra("com.sampledev.rokya_chamila.PlaylistManager.extra.FILENAME", "Audio69928_playlist.json");
        intent.putExtra("com.sampledev.rokya_chamila.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Binds the playlist to the list: the first call creates the PlaylistAdapter, and later calls
     * swap its playlist. It then restores the scroll position that savePlaybackState wrote and, if
     * a restore is pending, may start playback. A null listView makes it do nothing.
     */
    void bindListAdapter(final ListView listView) {
        
        if (listView != null) {

            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio69928));
            }
            else {
                final PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null) {
                    
                    adapter.setPlaylist(playlist);
                }
            }

            // Restore the position in the list the user last viewed.
            final SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
            if (preferences != null) {

                // Both default to 0, so a first run shows the top of the list.
                final int listIndex = preferences.getInt("listIndex", 0);
                final int listTop = preferences.getInt("listTop", 0);

                getListView().setSelectionFromTop(listIndex, listTop);
            }

            // A pending restore starts track 0 when the service reports a pending start, or when
            // the service is stopped with a different list. A stopped service that already holds
            // this list is left alone, and the flag is cleared either way.
            if (restorePending && (playlist != null) && (audioService != null)) {

                final Playlist activePlaylist = audioService.getPlaylist();
                final boolean sameList = playlist.matches(activePlaylist);

                if (audioService.isStartPending()) {
                    playTrack(0);
                }
                else if (audioService.isStopped() && !sameList) {
                    playTrack(0);
                }

                restorePending = false;
            }
        }
    }

    /**
     * Any mode other than SHUFFLE shows the shuffle-off icon.
     */
    private void updateShuffleIndicator(final PlayMode playMode) {
        
        final ImageView shuffleIndicator = (ImageView)findViewById(R.id.indicator_shuffle);
        
        if (shuffleIndicator != null) {
            switch (playMode) {
            
                case SHUFFLE:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                    
                case SEQUENTIAL:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                    
                default:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }

    /**
     * Applies the mode to the activity's playlist and to the service's playlist. It stores the
     * mode under PLAYLIST_MODE, where getShuffleMode reads it back with valueOf, so the stored
     * name must stay an enum name. A toast appears only for a non-empty toast text; the options
     * menu passes null.
     */
    private void setPlaylistMode(final PlayMode playMode, final String toastText) {
        
        if (playlist != null) {
        
            playlist.setPlayMode(playMode);
            // Choosing SHUFFLE reshuffles the list every time; choosing SEQUENTIAL only changes
            // the mode.
            if (playMode == PlayMode.SHUFFLE) {
                playlist.shuffle();
            }
        }

        Playlist audioServicePlaylist = null;
        if (audioService != null) {
            audioServicePlaylist = audioService.getPlaylist();
        }
        
        if (audioServicePlaylist != null) {
        
            audioServicePlaylist.setPlayMode(playMode);
            if (playMode == PlayMode.SHUFFLE) {
                
                // When the service holds a list that the activity just shuffled, hasSameOrder lets
                // it skip a second shuffle. A missing activity playlist or a different order makes
                // the service's list shuffle on its own.
                if ((playlist == null) || !audioServicePlaylist.hasSameOrder(playlist)) {
                    audioServicePlaylist.shuffle();
                }
            }
        }
        
        updateShuffleIndicator(playMode);
        
        // This named preferences file is shared with setRepeatMode, getRepeatMode and
        // getShuffleMode; the list position lives separately in getPreferences.
        final SharedPreferences preferences = getSharedPreferences("com.sampledev.rokya_chamila.AudioActivity", Context.MODE_PRIVATE);
        if (preferences != null)
        {
            final SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", playMode.name());
                editor.commit();
            }
        }
     
        if ((toastText != null) && (toastText.length() > 0)) {
            showToast(toastText);
        }
    }

    private void updateRepeatIndicator(final RepeatMode repeatMode) {
        
        final ImageView repeatIndicator = (ImageView)findViewById(R.id.indicator_repeat);
        
        if (repeatIndicator != null) {
            switch (repeatMode) {
            
                case OFF:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                    
                case ONE_TRACK:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;

                case ALL_TRACKS:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                    
                default:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }

    /**
     * Sets the repeat mode on the service and on the activity's playlist, each only if present. It
     * then updates the icon, stores the enum name under REPEAT_MODE for getRepeatMode, and toasts
     * a non-empty text.
     */
    private void setRepeatMode(final RepeatMode repeatMode, final String toastText) {
        
        if (audioService != null) {
        
            audioService.setRepeatMode(repeatMode);
        }

        if (playlist != null) {
        
            playlist.setRepeatMode(repeatMode);
        }
        
        updateRepeatIndicator(repeatMode);

        final SharedPreferences preferences = getSharedPreferences("com.sampledev.rokya_chamila.AudioActivity", Context.MODE_PRIVATE);
        if (preferences != null) {
            final SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
     
        if ((toastText != null) && (toastText.length() > 0)) {
            showToast(toastText);
        }
    }

    private void showToast(final String text) {
        
        if ((text != null) && (text.length() > 0)) {

            // Created on first use with empty text, then only updated through setText.
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if (toast != null) {
                toast.setText(text);
                toast.show();
            }
        }
    }

    /**
     * Exactly one of play and pause is visible. Pause shows only when the caller reports playing
     * and the activity's list is the service's, so another list playing shows the play button.
     */
    void updatePlayPauseButtons(final boolean isPlaying) {

        final boolean playingCurrent = isPlaying && isPlayingCurrentPlaylist();
        
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            
            if (playingCurrent) {
                playButton.setVisibility(View.GONE);
            }
            else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            
            if (playingCurrent) {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only with a bound cache service, a non-empty URI, and a file at the path the cache
     * service gives for that URI.
     */
    boolean isCached(final String uri) {
        return (audioCacheService != null) && (uri != null) && (uri.length() > 0)
                && new File(audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * Plays the track at a list position. It needs the list adapter bound, because the item is
     * read from it. The activity's playlist becomes the service's, resume is switched off, and a
     * play intent carries the index. If serviceBound is false, it also binds with that same
     * intent; otherwise it refreshes the seek bar.
     */
    void playTrack(int position) {
        
        if (playlist != null) {
            // The index is set first, so the playlist handed to the service below already points
            // at the chosen track.
            playlist.setCurrentIndex(position);
        }

        AudioItem item = (AudioItem)getListAdapter().getItem(position);
        if ((item != null) && (audioService != null)) {
                
            audioService.setPlaylist(playlist);
            audioService.applyPlaylist();
            audioService.setResumeEnabled(false);
            
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.sampledev.rokya_chamila.extra.TRACK_INDEX", position);
            startService(intent);
            
            // Clearing the cached view makes the next updateSeekBar fetch the title from the
            // service.
            trackTitleView = null;
            
            if (!serviceBound) {
                
                bindRequested = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            }
            else {
                
                updateSeekBar();
            }
        }
    }

    // Hands the loaded playlist to the service, keeping the current track where possible.
    void syncServicePlaylist(final Playlist newPlaylist) {

        // Hands the new playlist to the service and keeps the service's current track where
        // possible. If the service holds a different playlist that does not match the new one, it
        // returns and the service keeps its own list. Callers assign the field first, so playlist
        // and newPlaylist are the same object here.
        if ((audioService != null) && (newPlaylist != null)) {

            final Playlist currentPlaylist = audioService.getPlaylist();
            if (currentPlaylist != null) {

                Playlist.initialize();

                if (!currentPlaylist.sameAs(playlist)) {

                    if (!currentPlaylist.matches(newPlaylist)) {
                        return;
                    }

                    // The service's index is kept when its item is the same as the service's
                    // current item. Otherwise the new list is searched for that item, then for its
                    // URI. For example, with index -1 and the current item at position 5 of the
                    // new list, position 5 is chosen. If the result is -1 or out of range, the new
                    // list's index stays as it is.
                    int currentPosition = currentPlaylist.getCurrentIndex();
                    if ((currentPosition == -1) || !AudioItem.isSame(currentPlaylist.getItem(currentPosition), audioService.getCurrentItem())) {

                        final AudioItem currentServiceItem = audioService.getCurrentItem();
                        if (currentServiceItem != null) {
                            currentPosition = newPlaylist.indexOf(currentServiceItem);
                            if (currentPosition == -1) {
                                currentPosition = newPlaylist.indexOf(currentServiceItem.getUri());
                            }
                        }
                        else {
                            currentPosition = -1;
                        }
                    }

                    if (newPlaylist.isValidIndex(currentPosition)) {
                        newPlaylist.setCurrentIndex(currentPosition);
                    }
                }

                // The player state is copied only when the service already had a playlist.
                newPlaylist.setPlayerState(audioService.getPlayerState());
            }

            // Reached whenever the service and the new playlist exist, including when the service
            // had no playlist yet.
            audioService.setPlaylist(newPlaylist);
            audioService.applyPlaylist();
        }
    }
    
    private void setTotalTime(final String time) {
        
        if (timeTotal == null) {
            timeTotal = (TextView)findViewById(R.id.time_total);
        }
        
        if (timeTotal != null) {
            timeTotal.setText(time);
        }
    }

    /**
     * Display name used in the ring-tone toasts; the default branch throws for any other type.
     */
    private String getRingtoneTypeName(final int ringtoneType) {
        
        String ringtoneTypeName = "";
        
        switch (ringtoneType) {
        
            case RingtoneManager.TYPE_RINGTONE:
                ringtoneTypeName = this.getString(R.string.ringtone);
                break;
                
            case RingtoneManager.TYPE_NOTIFICATION:
                ringtoneTypeName = this.getString(R.string.notification_sound);
                break;

            case RingtoneManager.TYPE_ALARM:
                ringtoneTypeName = this.getString(R.string.alarm_sound);
                break;
                
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        
        return ringtoneTypeName;
    }
    
    void setCurrentTime(final String time) {
        
        if (timeCurrent == null) {
            timeCurrent = (TextView)findViewById(R.id.time_current);
        }
        
        if (timeCurrent != null) {
            timeCurrent.setText(time);
        }
    }
    
    /**
     * statusText is recorded even when no title view is found, so saved state and the service
     * receiver still see it.
     */
    final void setTrackTitle(final String text) {
        
        statusText = text;
        
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }
    
    /**
     * Builds a playlist that carries the stored modes, makes it the manager's current playlist,
     * and asks the manager to expand it from the four track resource arrays and save the result to
     * the same JSON file. Progress shows meanwhile. If the builder returns null, a toast appears
     * and the existing playlist is bound instead.
     */
    final void expandPlaylist() {

        Intent expandIntent = new Intent(getApplicationContext(), Audio69928_PlaylistManager.class);
        expandIntent.setAction("com.sampledev.rokya_chamila.Audio69928.PlaylistManager.action.EXPAND");

        PlaylistBuilder builder = new PlaylistBuilder(this);
        Playlist newPlaylist = 
                builder
                .setName("Audio69928/playlist_492302_503402_69928")
                .setSource(PlaylistSource.AUTOMATIC)
                .setPlayMode(getShuffleMode())
                .setRepeatMode(getRepeatMode())
                .setOwner(getClass().getName())
                .build();
        if (newPlaylist != null) {

            // Set before the intent is sent, so the manager finds this playlist when it handles
            // EXPAND.
            Audio69928_PlaylistManager.setCurrentPlaylist(newPlaylist);
            expandIntent.putExtra("com.sampledev.rokya_chamila.PlaylistManager.extra.FILES_RES_ID", R.array.Audio69928_track_files);
            expandIntent.putExtra("com.sampledev.rokya_chamila.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio69928_track_titles);
            expandIntent.putExtra("com.sampledev.rokya_chamila.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio69928_track_descriptions);
            expandIntent.putExtra("com.sampledev.rokya_chamila.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio69928_track_types);
            expandIntent.putExtra("com.sampledev.rokya_chamila.PlaylistManager.extra.FILENAME", "Audio69928_playlist.json");
            expandIntent.putExtra("com.sampledev.rokya_chamila.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(expandIntent);

            showProgressIndicator();
        }
        else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            
            bindListAdapter(getListView());
        }
        
    }
    
    /**
     * The stored REPEAT_MODE wins and defaults to OFF. valueOf either returns a constant or
     * throws, so the playlist, service and OFF fallbacks below apply only when no preferences
     * object is returned.
     */
    final RepeatMode getRepeatMode() {
        
        RepeatMode repeatMode = null;
        
        // Use the repeat mode saved in preferences.
        final SharedPreferences preferences = getSharedPreferences("com.sampledev.rokya_chamila.AudioActivity", Context.MODE_PRIVATE);
        if (preferences != null) {
            repeatMode = RepeatMode.valueOf(preferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
        }

        if (repeatMode == null) {
            
            if (playlist != null) {
                repeatMode = playlist.getRepeatMode();
            }
            else if (audioService != null) {
                repeatMode = audioService.getRepeatMode();
            }
            else {
                repeatMode = RepeatMode.OFF;
            }
        }
        
        return repeatMode;
    }
    
    /**
     * Same lookup as getRepeatMode, for PLAYLIST_MODE with SEQUENTIAL as the default; the stored
     * text must be a PlayMode name or valueOf throws.
     */
    final PlayMode getShuffleMode() {

        PlayMode playMode = null;
        
        final SharedPreferences preferences = getSharedPreferences("com.sampledev.rokya_chamila.AudioActivity", Context.MODE_PRIVATE);
        if (preferences != null)
        {
            final String shuffleMode = preferences.getString("PLAYLIST_MODE", PlayMode.SEQUENTIAL.name());
            playMode = PlayMode.valueOf(shuffleMode);
        }
        
        if (playMode == null) {
            if (playlist != null) {
                playMode = playlist.getPlayMode();
            }
            else if (audioService != null) {
                playMode = audioService.getPlayMode();
            }
            else {
                playMode = PlayMode.SEQUENTIAL;
            }
        }
        return playMode;
    }
    
    /**
     * Saves the list's scroll position to the activity's own preferences, and with a playlist also
     * its player state and current index. listTop is the top offset of the first visible row: a
     * row scrolled 30 pixels above the edge saves -30, and bindListAdapter restores it with
     * setSelectionFromTop.
     */
    private void savePlaybackState() {
 
        final int listIndex = getListView().getFirstVisiblePosition();
        final View itemView = getListView().getChildAt(0);
        // An empty list has no first child, and then a top of 0 is saved.
        final int listTop = (itemView == null) ? 0 : itemView.getTop();

        final SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
        if (preferences != null) {
            
            final SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", listTop);
                
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                
                editor.commit();
            }
        }
    }

    /**
     * False when either the service or the activity's playlist is missing; otherwise the
     * playlists' matches method decides.
     */
    final boolean isPlayingCurrentPlaylist() {

        boolean isPlayingCurrent = false;
        
        if (audioService != null) {
            if (playlist != null) {
                final Playlist servicePlaylist = audioService.getPlaylist();
                isPlayingCurrent = playlist.matches(servicePlaylist);
            }
        }
        return isPlayingCurrent;
    }

    /**
     * Makes the time visible again, because the blink may have left it hidden; it does nothing
     * before timeCurrent has been looked up.
     */
    void stopTimeBlink() {
        if ((timeBlinker != null) && (timeCurrent != null)) {
            timeBlinker.stop();
            timeCurrent.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * A missing TelephonyManager counts as having phone service; only PHONE_TYPE_NONE blocks the
     * ringtone.
     */
    private boolean hasPhoneService() {
        
        final TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);

        return (telephonyManager == null) || (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }
    
    /**
     * The shared text is chosen in order. First a prepared service's now-playing text, unless it
     * is the no-track string, followed by the URI for link items. Next the text for the current
     * item of the activity's playlist. Last listening_to with the app title.
     */
    private Intent createShareIntent() {

        String nowPlayingText = "";
        
        if ((audioService != null) && audioService.isPrepared()) {
            
            final String title = audioService.getNowPlayingText();
            if ((title != null) && (title.length() > 0) && !title.equals(getString(R.string.no_track))) {
                nowPlayingText = getString(R.string.listening_to, title);
            }
            
            final AudioItem item = audioService.getCurrentItem();
            if ((item != null) && item.isLink()) {
                
                final boolean hasPrefix = nowPlayingText.length() > 0;
                if (hasPrefix) {
                    nowPlayingText += ' ';
                }
                
                nowPlayingText += item.getUri();
            }
        }
        else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
            
            final AudioItem currentItem = playlist.getCurrentItem();
            nowPlayingText = getNowPlayingText(currentItem);
        }

        if (nowPlayingText.length() == 0) {
            nowPlayingText = getString(R.string.listening_to, ActivityHelper.getAppTitle(this, themeIndex)); 
        }
        
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);

        return sendIntent;
    }

    /**
     * Uses the refresh item's action view when it exists; otherwise progressPending makes
     * onCreateOptionsMenu show it later.
     */
    private void showProgressIndicator() {
        
        if (refreshItem != null) {
            
            // Show an indeterminate progress indicator as an ActionBar item.
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            
            progressPending = false;
        }
        else {
            
            // Show it once the refresh item exists.
            progressPending = true;
        }
    }

    void resetSeekBar() {

        if (seekBar == null) {
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    /**
     * The pending flag is cleared even without a refresh item, so a later menu does not show stale
     * progress.
     */
    final void hideProgressIndicator() {
        
        // Hide the progress indicator if the ActionBar item is showing.
        
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }  
        
        progressPending = false;
    }

    /**
     * Updates the seek bar to reflect the current position in the audio track.
     */
    final void updateSeekBar() {

        // Unlike the other views, the seek bar is looked up again on every call.
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null) {

            // Enable the seek bar only if the current playlist is active in the service.
            if ((audioService == null) || !isPlayingCurrentPlaylist()) {

                // Disabled while no service or another list is active; nothing else is updated
                // then, not even the buttons.
                seekBar.setEnabled(false);
            }
            else {

                seekBar.setEnabled(true);

                // An unprepared service only zeroes the progress; the times and the title keep
                // their values.
                if (audioService.isPrepared()) {

                    int duration;

                    // The seek bar's maximum is the length of the current track.
                    seekBar.setMax(audioService.getDuration());
                    
                    // Set the track title if the title view is not known yet.
                    if ((trackTitleView == null)) {
                        
                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    // Show the current position in the track.
                    int playPosition = audioService.getPosition();
                    // -1 from the service shows as 0:00, for the position here and for the
                    // duration below.
                    if (playPosition != -1) {
                        seekBar.setProgress(playPosition);
                        setCurrentTime(TimeFormatter.format(playPosition));
                    }
                    else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    
                    duration = audioService.getDuration();
                    if (duration != -1) {
                        setTotalTime(TimeFormatter.format(duration));
                    }
                    else {
                        setTotalTime("0:00");
                    }

                    // Update the seek bar while the track is playing.
                    if (audioService.isPlaying()) {
                        // Scheduled only while playing, one second ahead.
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                }
                else {
                    seekBar.setProgress(0);
                }

                // Track changes.
                seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));

                // Update the onscreen play and pause buttons.
                updatePlayPauseButtons(audioService.isPlaying());
            }
        }
    }

    /**
     * Makes playlist the manager's current playlist before sending SAVE, so the manager finds it
     * when it handles that action.
     */
    final void savePlaylist() {
        final Intent intent = new Intent(this, Audio69928_PlaylistManager.class);
        intent.setAction("com.sampledev.rokya_chamila.Audio69928.PlaylistManager.action.SAVE");
        intent.putExtra("com.sampledev.rokya_chamila.PlaylistManager.extra.FILENAME", "Audio69928_playlist.json");
        
        Audio69928_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    void startTimeBlink() {
        if (timeBlinker != null) {
            timeBlinker.start();
        }
    }

    // Show the current shuffle & repeat mode states.
    void updateModeIndicators() {
        updateShuffleIndicator(getShuffleMode());
        updateRepeatIndicator(getRepeatMode());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        
        // ActivityTracker hears of the press before the default handling, which finishes the
        // activity.
        ActivityTracker.backPressed(this);

        super.onBackPressed();
    }

    /**
     * Play hands the activity's playlist to the service and starts it at the playlist's current
     * index, or at 0 without a playlist. Pause and stop only send the service's actions. Previous
     * and next go to the service when it plays this list; otherwise they only move the playlist's
     * cursor and redraw the rows. The indicator boxes toggle shuffle and cycle repeat through OFF,
     * ONE_TRACK and ALL_TRACKS, then back to OFF.
     */
    @Override
    public void onClick(View v) {
        
        if (v != null) {
            
            final int id = v.getId();
            
            if (id == R.id.play) {

                if (audioService != null) {
        
                    audioService.setPlaylist(playlist);
                    audioService.applyPlaylist();

                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.sampledev.rokya_chamila.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.sampledev.rokya_chamila.extra.PLAYER_TYPE", 0);
                    startService(intent);
                }
            }
            else if (id == R.id.pause) {

                if (audioService != null) {

                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            }
            else if (id == R.id.stop) {

                if (audioService != null) {

                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            }
            else if (id == R.id.prev) {

                // A true result means audioService is non-null, so the service can be used here.
                if (isPlayingCurrentPlaylist()) {

                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                else if (playlist != null) {
                    
                    playlist.moveToPrevious();
                    
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }

            else if (id == R.id.next) {

                if (isPlayingCurrentPlaylist()) {

                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                else if (playlist != null) {
                    
                    playlist.moveToNext(AdvanceReason.MANUAL);
                    
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.indicator_shuffle_box) {
                
                // Any mode other than SEQUENTIAL switches to SEQUENTIAL.
                final PlayMode playMode = getShuffleMode();
                if (playMode == PlayMode.SEQUENTIAL) {
                    setPlaylistMode(PlayMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                }
                else {
                    setPlaylistMode(PlayMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            }
            else if (id == R.id.indicator_repeat_box) {
                
                final RepeatMode repeatMode = getRepeatMode();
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
                        break;
                }
            }
        }
    }

    /**
     * The item id carries the adapter position and the group id the action. An id of -1 and an
     * unknown group both go to the default handling. Every handled group returns true, even when
     * its flag or a null check made it do nothing.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        
        boolean returnValue = false;

        final int index = item.getItemId();
        if (index != -1) {

            final int position = positionOffset + index;

            switch (item.getGroupId()) {

                case SET_RINGTONE_CONTEXT_MENU_ID:
                    if (ringtoneEnabled) {
                        setRingtone(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;

                case SET_NOTIFICATION_CONTEXT_MENU_ID:
                    if (notificationEnabled) {
                        setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;

                case SET_ALARM_CONTEXT_MENU_ID:
                    if (alarmEnabled) {
                        setRingtone(position, RingtoneManager.TYPE_ALARM);
                    }
                    break;

                case SHARE_NOW_PLAYING_TEXT_CONTEXT_MENU_ID:
                    if (shareEnabled) {

                        Intent sendIntent = null;
                        
                        if (playlist != null) {

                            final AudioItem currentItem = playlist.getItem(position);
                            if (currentItem != null) {

                                String nowPlayingText = getNowPlayingText(currentItem);

                                if (nowPlayingText.length() == 0) {
                                    nowPlayingText = getString(R.string.listening_to, ActivityHelper.getAppTitle(this, themeIndex)); 
                                }

                                sendIntent = new Intent();
                                sendIntent.setAction(Intent.ACTION_SEND);
                                sendIntent.setType("text/plain");
                                sendIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
                            }
                            else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        }
                        else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }

                        if (sendIntent != null) {
                            startActivity(sendIntent);
                        }
                    }
                    break;

                case URI_INFO_CONTEXT_MENU_ID:
                    if (playlist != null) {

                        final AudioItem selectedItem = playlist.getItem(position);
                        if (selectedItem != null) {

                            selectedItem.getType().isLive();
                            trackInfoItem = selectedItem;
                            // trackInfoItem is set first, because onPrepareDialog for the progress
                            // dialog reads it to start the metadata task.
                            showDialog(PROGRESS_DIALOG_ID);
                        }
                    }
                    break;

                // Cache and download differ only in the last download argument and the AUTOPLAY
                // extra: true here, false for download. Both skip local and live items. A bound
                // cache service is called directly; otherwise the DOWNLOAD action goes to
                // AudioCacheService with the URI and flag.
                case CACHE_ITEM_CONTEXT_MENU_ID:
                    if (playlist != null) {

                        final AudioItem selectedItem = playlist.getItem(position);
                        if ((selectedItem != null) && selectedItem.isRemote() && !selectedItem.getType().isLive()) {

                            if (audioCacheService != null) {
                                audioCacheService.download(selectedItem.getUri(), false, true);
                            }
                            else {
                                final Intent intent = new Intent("com.sampledev.rokya_chamila.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.sampledev.rokya_chamila.extra.FROM_URI", selectedItem.getUri());
                                intent.putExtra("com.sampledev.rokya_chamila.extra.AUTOPLAY", true);

                                startService(intent);
                            }
                        }
                    }
                    break;

                case DOWNLOAD_ITEM_CONTEXT_MENU_ID:
                    if (playlist != null) {

                        final AudioItem selectedItem = playlist.getItem(position);
                        if ((selectedItem != null) && selectedItem.isRemote() && !selectedItem.getType().isLive()) {

                            if (audioCacheService != null) {
                                audioCacheService.download(selectedItem.getUri(), false, false);
                            }
                            else {
                                final Intent intent = new Intent("com.sampledev.rokya_chamila.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.sampledev.rokya_chamila.extra.FROM_URI", selectedItem.getUri());
                                intent.putExtra("com.sampledev.rokya_chamila.extra.AUTOPLAY", false);

                                startService(intent);
                            }
                        }
                    }
                    break;

                case CANCEL_DOWNLOAD_CONTEXT_MENU_ID:
                    if ((playlist != null) && (audioCacheService != null)) {

                        final AudioItem selectedItem = playlist.getItem(position);
                        if (selectedItem != null) {
                            audioCacheService.cancelDownload(selectedItem.getUri());
                        }
                    }
                    break;

                case PLAY_ITEM_CONTEXT_MENU_ID:
                    playTrack(position);
                    break;

                case START_ITEM_CONTEXT_MENU_ID:
                    playTrack(position);
                    break;

                // Pause and stop act only on the current track of the list the service plays;
                // before the intent is sent, the service's list is applied again and resume is
                // switched off.
                case PAUSE_ITEM_CONTEXT_MENU_ID:
                    if ((audioService != null) && (playlist != null)) {

                        if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                                    
                            audioService.applyPlaylist();
                            audioService.setResumeEnabled(false);
                                    
                            Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;

                case STOP_ITEM_CONTEXT_MENU_ID:
                    if ((audioService != null) && (playlist != null)) {

                        if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                                    
                            audioService.applyPlaylist();
                            audioService.setResumeEnabled(false);
                                    
                            Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;

                // Resets the playback position to 0. For the playing track the service also seeks
                // to 0, and with a cache service the resume position stored under the item's key
                // is zeroed. The rows are redrawn only when something changed.
                case PLAYBACK_POSITION_ITEM_CONTEXT_MENU_ID:
                    if ((audioService != null) && (playlist != null)) {
                        
                        boolean refresh = false;
                        
                        if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                                    
                            audioService.applyPlaylist();
                            audioService.setResumeEnabled(false);
                            audioService.seekTo(0);
                                    
                            if (audioCacheService != null) {
                                audioCacheService.setResumePosition(playlist.getItemKey(position), 0);
                            }
                                    
                            refresh = true;
                        }
                        else if (audioCacheService != null) {
                            audioCacheService.setResumePosition(playlist.getItemKey(position), 0);
                            refresh = true;
                        }
                            
                        if (refresh) {
                            final BaseAdapter adapter = (BaseAdapter)getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;

                // Deletes the item's cached copy, directly or through a DELETE intent when the
                // cache service is not bound.
                case DELETE_ITEM_CONTEXT_MENU_ID:
                    if (playlist != null) {

                        final AudioItem selectedItem = playlist.getItem(position);
                        if (selectedItem != null) {

                            if (audioCacheService != null) {
                                audioCacheService.deleteFromCache(selectedItem.getUri());
                            }
                            else {
                                final Intent intent = new Intent("com.sampledev.rokya_chamila.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.sampledev.rokya_chamila.extra.FROM_URI", selectedItem.getUri());

                                startService(intent);
                            }
                        }
                    }
                    break;

                default:
                    // Unknown groups return the default result without reaching returnValue.
                    return super.onContextItemSelected(item);
            }

            returnValue = true;
        }
        else {
            returnValue = super.onContextItemSelected(item);
        }

        return returnValue;
    }

    /**
     * Builds the screen, wires the buttons, restores saved state and starts getting a playlist.
     * Expandable tracks go through the playlist manager; other playlists are built in place from
     * resources. When the manager is already loading or expanding, it waits for that broadcast
     * instead of starting another request.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.audio_list);

        final ViewStub musicControls = (ViewStub)findViewById(R.id.music_controls);
        if (musicControls != null) {
            musicControls.setLayoutResource(R.layout.music_controls);
            // NO_ID keeps whatever id the inflated layout's root already has.
            musicControls.setInflatedId(View.NO_ID);
            final View inflatedView = musicControls.inflate();
            if (inflatedView == null) {
                musicControls.setVisibility(View.GONE);
            }
            else {
                final TextView title = (TextView)inflatedView.findViewById(R.id.track_title);
                if (title != null) {
                    
                    // parseColor throws IllegalArgumentException on a malformed string, and the
                    // default colour is then kept.
                    try {
                        title.setTextColor(Color.parseColor("#bebebe"));
                    }
                    catch (IllegalArgumentException e) {
                    }
                }
            }
        }

        // The play and pause buttons are cached for updatePlayPauseButtons; the other controls
        // only need the click listener.
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);            
        }
        
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);            
        }
        
        ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);            
        }
        
        ImageButton nextButton = (ImageButton)findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);            
        }
        
        View shuffleIndicator = findViewById(R.id.indicator_shuffle_box);
        if (shuffleIndicator != null) {
            shuffleIndicator.setOnClickListener(this);            
        }
        
        View repeatIndicator = findViewById(R.id.indicator_repeat_box);
        if (repeatIndicator != null) {
            repeatIndicator.setOnClickListener(this);            
        }

        if (themeIndex == -1) {
            themeIndex = ActivityHelper.getThemeIndex(this);
        }
        
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActivityHelper.setupActionBar(actionBar, false, themeProvider.resolve(this, "classic"));
            ActivityHelper.applyTheme(this, actionBar, themeIndex);
        }
        
        final ListView listView = getListView();
        // Long presses on rows open the menu built in onCreateContextMenu.
        registerForContextMenu(listView);

        final View backgroundFrostingView = findViewById(R.id.background_frosting);
        if (backgroundFrostingView != null) {
            backgroundFrostingView.setBackgroundColor(0x7F333333);
        }

        boolean showTrackInfo = false;

        if (savedInstanceState != null) {
            
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            trackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
            // A metadata request that was in flight at save time shows the track info again, even
            // if the dialog was not showing.
            if (trackInfoItem != null) {
                showTrackInfo = true;
            }
            else {
                showTrackInfo = showingTrackInfo;
            }
            
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            
            // The restored title is applied at once, so the player bar is not blank until the next
            // broadcast.
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            
            // These three flags carry the refresh menu and progress state across a recreation.
            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        
        // Cleared on every create, so a restore happens only if something sets the flag again.
        restorePending = false;
        
        final boolean isLoadingOrExpanding = Audio69928_PlaylistManager.isLoadingOrExpanding(this);
        
        // Playlist is not being loaded or expanded.
        if (!isLoadingOrExpanding) {
                        
            // Expandable lists must go through the playlist manager; others are built here
            // directly.
            playlistExpandable = 
                    Playlist.isExpandable(
                            this, 
                            R.array.Audio69928_track_types, 
                            R.array.Audio69928_track_files);
            
            if (playlistExpandable) {
                
                needRefresh = true;
                
                // Load the saved playlist; while track info is shown, accept any age.
                final long maxAge = (showingTrackInfo || showTrackInfo) ? 0L : 86400000L;
                // 86400000 ms is 24 hours.
                loadPlaylist(maxAge);
            }
            else {
                
                // Builds the list synchronously from the four resource arrays with the stored
                // modes and binds it at once; no broadcast is involved.
                playlist = 
                        new PlaylistBuilder(this)
                                .setName("Audio69928/playlist_492302_503402_69928")
                                .setTracks(this, R.array.Audio69928_track_files, R.array.Audio69928_track_titles, R.array.Audio69928_track_descriptions, R.array.Audio69928_track_types)
                                .setSource(PlaylistSource.AUTOMATIC)
                                .setPlayMode(getShuffleMode())
                                .setRepeatMode(getRepeatMode())
                                .setOwner(getClass().getName())
                                .build();            
                
                bindListAdapter(listView);
            }
        }

        else {
            
            // On a fresh start the flag is computed here; after recreation the saved value read
            // above is kept.
            if (savedInstanceState == null) {
                
                playlistExpandable = 
                        Playlist.isExpandable(
                                this, 
                                R.array.Audio69928_track_types, 
                                R.array.Audio69928_track_files);
                needRefresh = playlistExpandable;
            }
            
            // If the playlist is being expanded, show the progress indicator.  
            if (Audio69928_PlaylistManager.isExpanding(this)) {

                // Only an expansion shows progress; a load in progress does not.
                showProgressIndicator();
            }
        }

        // The volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityTracker.activityCreated(this);
        AnalyticsHelper.setup(this);

        // Records the rotation at creation.
        final Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }
    }

    /**
     * Menu entries use the adapter position as item id, and the playlist index adds
     * positionOffset. An invalid position or no playlist gives a menu with no entries. The
     * ringtone entry also needs telephony, since setRingtone refuses ringtones without it.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        
        super.onCreateContextMenu(menu, view, menuInfo);
        
        // The cast holds for list rows, whose context menu info is an AdapterContextMenuInfo.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;

        int position = info.position + positionOffset;

        if ((playlist != null) && playlist.isValidIndex(position)) {
            
            AudioItem currentItem = playlist.getItem(position);
                
            if (currentItem != null) {
                    
                menu.setHeaderTitle(currentItem.getTitle());
                menu.add(URI_INFO_CONTEXT_MENU_ID, info.position, 0, R.string.audio_context_menu_track_info);
            }
            else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (ringtoneEnabled && hasPhoneService()) {
                menu.add(SET_RINGTONE_CONTEXT_MENU_ID, info.position, 0, R.string.audio_context_menu_ringtone);
            }

            if (notificationEnabled) {
                menu.add(SET_NOTIFICATION_CONTEXT_MENU_ID, info.position, 0, R.string.audio_context_menu_notification_sound);
            }

            if (alarmEnabled) {
                menu.add(SET_ALARM_CONTEXT_MENU_ID, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }

            if (shareEnabled) {
                menu.add(SHARE_NOW_PLAYING_TEXT_CONTEXT_MENU_ID, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Managed dialogs are created once per id and reused, so content that changes is filled in
     * onPrepareDialog instead of here.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        
        Dialog dialog = null;
        
        switch(id) {
        
            case TRACK_INFO_DIALOG_ID:
                // trackInfoView is kept so onPrepareDialog and onSaveInstanceState can reach its
                // fields and its scroll view.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = 
                        new AlertDialog.Builder(this)
                                .setTitle(R.string.track_info_dialog_title)
                                .setView(trackInfoView)
                                .setPositiveButton(android.R.string.ok, new DialogClickListener(this))
                                .setOnCancelListener(new DialogDismissListener(this))
                                .create();

                break;

            case PROGRESS_DIALOG_ID:

                final ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new CancelTaskListener(this));
                break;
                
            case ABOUT_DIALOG_ID:
                
                dialog = AboutDialogFactory.create(this);
                break;

            default:
                dialog = super.onCreateDialog(id);
        }
        
        return dialog;
    }
    
    /**
     * The share intent is built when the menu is created, so it reflects the track playing at that
     * moment. The refresh item is kept only when needRefresh is set, and a progress request
     * deferred by showProgressIndicator is shown at that point.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        
        final MenuInflater menuInflater = getSupportMenuInflater();
        menuInflater.inflate(R.menu.audio_list_options_menu, menu);

        if (shareActionEnabled) {

            final MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                
                ShareActionProvider shareActionProvider = (ShareActionProvider)shareItem.getActionProvider();
                
                if (shareActionProvider != null) {
                    
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    shareActionProvider.setShareIntent(createShareIntent());
                }
            }
        }
        else {
            menu.removeItem(R.id.share);            
        }
        
        menuInflater.inflate(R.menu.default_options_menu, menu);

        if (needRefresh) {
            // Preserve a reference to the refresh menu item.
            refreshItem = menu.findItem(R.id.refresh);
            if (progressPending)
            {
                showProgressIndicator();
            }
        }
        else {
            refreshItem = null;
            
            menu.removeItem(R.id.refresh);
        }
        
        return super.onCreateOptionsMenu(menu);
    }
    
    /**
     * After the framework's teardown, it cancels the metadata task, drops the service reference
     * and releases the background images.
     */
    @Override
    protected void onDestroy() {

        ActivityTracker.activityDestroyed(this);

        super.onDestroy();
        
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        
        trackInfoItem = null;

        audioService = null;
        
        if (backgroundView != null) {
            
            backgroundView.setImageDrawable(null);
            backgroundView.setBackgroundDrawable(null);
            backgroundView = null;
        }
    }
    
    /**
     * A row click plays the track at that row's playlist index.
     */
    @Override
    protected void onListItemClick(final ListView listView, final View view, final int position, final long id) {
        
        final int index = positionOffset + position;

        if (index >= 0) {
            playTrack(index);
        }

        super.onListItemClick(listView, view, position, id);
    }
    
    /**
     * The shuffle items leave handled false, so they also reach ActivityHelper and the superclass;
     * the repeat items count as handled only with a playlist.
     */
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
                // The list position is saved before expanding, so bindListAdapter can scroll the
                // rebuilt list back to it.
                savePlaybackState();
                expandPlaylist();
                
                handled = true;
                break;
                
            case R.id.share:
                Intent shareIntent = createShareIntent();
                startActivity(shareIntent);
                handled = true;
                break;
                
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlayMode.SHUFFLE, null);
                break;
                
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlayMode.SEQUENTIAL, null);
                break;
                
            case R.id.repeat_mode_off:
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
                    // Jumps only when this list is the service's and has a current index; the
                    // service's index minus positionOffset gives the row. Otherwise a toast says
                    // there is no current track.
                    if ((service != null) && playlist.matches(service.getPlaylist()) && (service.getPlaylist().getCurrentIndex() != -1)) {
                        getListView().setSelection(service.getPlaylist().getCurrentIndex() - positionOffset);
                        handled = true;
                        break;
                    }
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
        }
        
        // Items handled above skip the helper and the superclass by short-circuit evaluation.
        if (handled || ActivityHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item)) {
            handled = true;       
        }
        
        return handled;
    }

    @Override
    protected void onPause() {

        ActivityTracker.activityPaused(this);

        super.onPause();

        // Saving on every pause keeps the scroll position and player state current for
        // bindListAdapter.
        savePlaybackState();

        retainingConfig = false;
    }
    
    /**
     * Fills the managed dialogs before each show. The track-info dialog shows every non-empty
     * field and hides the heading, line and text of each empty one. The progress dialog starts the
     * metadata task that suits trackInfoItem.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        
        super.onPrepareDialog(id, dialog);

        if (id == TRACK_INFO_DIALOG_ID) {

            if (showingTrackInfo) {

                if (trackInfoView != null)
                {
                    TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);

                    if (textView != null) {

                        // An empty title shows the track_has_no_title string instead of a blank.
                        if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
                            // add title
                            textView.setText(trackInfoTitle);
                        }
                        else
                        {
                            // no title available
                            textView.setText(getString(R.string.track_has_no_title));
                        }
                    }

                    // Show or hide the artist info
                    {
                        View heading = trackInfoView.findViewById(R.id.artist_heading);
                        View line = trackInfoView.findViewById(R.id.artist_line);
                        TextView textItem = (TextView)trackInfoView.findViewById(R.id.artist_text);

                        if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
                            // add artist info
                            if (heading != null)
                                heading.setVisibility(View.VISIBLE);

                            if (line != null)
                                line.setVisibility(View.VISIBLE);

                            if (textItem != null)
                            {
                                textItem.setText(trackInfoArtist);
                                textItem.setVisibility(View.VISIBLE);
                            }
                        }
                        else
                        {
                            // remove artist info
                            if (heading != null)
                                heading.setVisibility(View.GONE);

                            if (line != null)
                                line.setVisibility(View.GONE);

                            if (textItem != null)
                                textItem.setVisibility(View.GONE);
                        }
                    }

                    // Show or hide the album info
                    {
                        View heading = trackInfoView.findViewById(R.id.album_heading);
                        View line = trackInfoView.findViewById(R.id.album_line);
                        TextView textItem = (TextView)trackInfoView.findViewById(R.id.album_text);

                        if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
                            // add album info
                            if (heading != null)
                                heading.setVisibility(View.VISIBLE);

                            if (line != null)
                                line.setVisibility(View.VISIBLE);

                            if (textItem != null)
                            {
                                textItem.setText(trackInfoAlbum);
                                textItem.setVisibility(View.VISIBLE);
                            }
                        }
                        else
                        {
                            // remove album info
                            if (heading != null)
                                heading.setVisibility(View.GONE);

                            if (line != null)
                                line.setVisibility(View.GONE);

                            if (textItem != null)
                                textItem.setVisibility(View.GONE);
                        }
                    }

                    // Show or hide the year info
                    {
                        View heading = trackInfoView.findViewById(R.id.year_heading);
                        View line = trackInfoView.findViewById(R.id.year_line);
                        TextView textItem = (TextView)trackInfoView.findViewById(R.id.year_text);

                        if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
                            // add year info
                            if (heading != null)
                                heading.setVisibility(View.VISIBLE);

                            if (line != null)
                                line.setVisibility(View.VISIBLE);

                            if (textItem != null)
                            {
                                textItem.setText(trackInfoYear);
                                textItem.setVisibility(View.VISIBLE);
                            }
                        }
                        else
                        {
                            // remove year info
                            if (heading != null)
                                heading.setVisibility(View.GONE);

                            if (line != null)
                                line.setVisibility(View.GONE);

                            if (textItem != null)
                                textItem.setVisibility(View.GONE);
                        }
                    }

                    // Show or hide the Shoutcast info
                    {
                        View heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                        View line = trackInfoView.findViewById(R.id.shoutcast_line);
                        TextView textItem = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);

                        if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0))
                        {
                            // add Shoutcast info
                            if (heading != null)
                                heading.setVisibility(View.VISIBLE);

                            if (line != null)
                                line.setVisibility(View.VISIBLE);

                            if (textItem != null)
                            {
                                textItem.setText(trackInfoShoutcast);
                                textItem.setVisibility(View.VISIBLE);
                            }
                        }
                        else
                        {
                            // remove Shoutcast info
                            if (heading != null)
                                heading.setVisibility(View.GONE);

                            if (line != null)
                                line.setVisibility(View.GONE);

                            if (textItem != null)
                                textItem.setVisibility(View.GONE);
                        }
                    }

                    // Show or hide the description info
                    {
                        View heading = trackInfoView.findViewById(R.id.description_heading);
                        View line = trackInfoView.findViewById(R.id.description_line);
                        TextView textItem = (TextView)trackInfoView.findViewById(R.id.description_text);
                        if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
                            // add description info
                            if (heading != null)
                                heading.setVisibility(View.VISIBLE);

                            if (line != null)
                                line.setVisibility(View.VISIBLE);

                            if (textItem != null) {
                                
                                textItem.setText(trackInfoDescription);
                                textItem.setVisibility(View.VISIBLE);

                                ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                                if (scrollView != null) {
                                    
                                    // Posted to the scroll view, so it runs after onPrepareDialog
                                    // returns.
                                    scrollView.post(new ScrollRunnable(this, scrollView));
                                }
                            }
                        }
                        else
                        {
                            // remove description info
                            if (heading != null)
                                heading.setVisibility(View.GONE);

                            if (line != null)
                                line.setVisibility(View.GONE);

                            if (textItem != null)
                                textItem.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }

        else if (id == PROGRESS_DIALOG_ID) {

            // Start the task that reads the track's metadata.
            final AudioItem item = trackInfoItem;
            if (item != null) {

                // Live streams are read from the stream URI, and assets through a file descriptor
                // from the app's assets. Everything else goes to RemoteMetadataTask with the URI.
                if (item.getType().isLive()) {
                        
                    trackInfoItem = item;
                    final StreamInfoCallback callback = new StreamInfoCallback(this, item);
                    final StreamMetadataTask task = new StreamMetadataTask(callback);
                    infoTask = task;
                    task.execute(item.getUri());
                }
                else {

                    trackInfoItem = item;

                    final TrackInfoCallback callback = new TrackInfoCallback(this, item);

                    if (item.isAsset()) {

                        final MetadataLoadTask task = new MetadataLoadTask(callback);

                        infoTask = task;
                        try {
                                
                            // The path is the URI under the playlist folder when there is one:
                            // folder audio with URI a.mp3 opens audio/a.mp3.
                            String filename = item.getUri(); 
                            final String folder = (playlist != null) ? playlist.getFolder() : null;
                            if ((folder != null) && !"".equals(folder)) {
                                filename = folder + "/" + filename;
                            }
                                
                            task.execute(getAssets().openFd(filename));
                                
                        } catch (IOException e) {
                            e.printStackTrace();
                                
                            // If the open fails, the request is dropped and the fallback is
                            // posted, not run here, so it happens after onPrepareDialog returns.
                            infoTask = null;
                            trackInfoItem = null;
                                
                            if (handler != null) {
                                handler.post(new TrackInfoFallbackRunnable(this, item));
                            }
                        }
                    }
                    else {

                        final RemoteMetadataTask task = new RemoteMetadataTask(callback);
                            
                        infoTask = task;
                        task.execute(item.getUri());
                    }
                }
            }

            else {
                // Without an item there is nothing to query, and the error handling is posted for
                // the same reason.
                if (handler != null) {
                    handler.post(new Audio69928TrackInfoErrorRunnable(this));
                }
            }
        }
    }

    /**
     * Each time the menu is shown, the submenu items that match the stored shuffle and repeat
     * modes are checked.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        
        MenuItem shuffleItem = null;
                
        MenuItem menuItem = menu.findItem(R.id.shuffle_mode);
        if (menuItem != null) {

            final SubMenu subMenu = menuItem.getSubMenu();
            if (subMenu != null) {

                final PlayMode playMode = getShuffleMode();
                final int itemId = (playMode == PlayMode.SEQUENTIAL) 
                        ? R.id.shuffle_mode_off 
                        : R.id.shuffle_mode_on;
            
                shuffleItem = subMenu.findItem(itemId);
                if (shuffleItem != null)
                {
                    shuffleItem.setChecked(true);
                }
            }
        }

        MenuItem repeatItem = null;
        
        menuItem = menu.findItem(R.id.repeat_mode);
        if (menuItem != null)
        {
            final SubMenu subMenu = menuItem.getSubMenu();
            if (subMenu != null) {

                int itemId = R.id.repeat_mode_off;
                
                RepeatMode repeatMode = getRepeatMode(); 
                switch (repeatMode) {
                
                    case OFF:
                        itemId = R.id.repeat_mode_off; 
                        break;
    
                    case ONE_TRACK:
                        itemId = R.id.repeat_mode_single; 
                        break;
                        
                    case ALL_TRACKS:
                        itemId = R.id.repeat_mode_all; 
                        break;
                        
                    default:
                        itemId = R.id.repeat_mode_off; 
                        break;
                }
            
                repeatItem = subMenu.findItem(itemId);
                if (repeatItem != null) {
                    repeatItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Only expandable playlists react. If the manager's status is EXPANDED, the list is expanded
     * again; if it is SAVED, the saved file is loaded with a 24-hour maximum age. Any other status
     * leaves the playlist as it is.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
            ActivityTracker.activityRestarted();
            
            final PlaylistStatus playlistStatus = Audio69928_PlaylistManager.readStatus(this);
            
            // Playlist has been expanded.
            if (playlistStatus == PlaylistStatus.EXPANDED) {

                expandPlaylist();
            }
            
            // Playlist has been saved; load it again.
            else if (playlistStatus == PlaylistStatus.SAVED) {
                
                loadPlaylist(86400000L);
            }
        }
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle state) {
        
        super.onRestoreInstanceState(state);
        
        // Applied in onResume instead of here.
        listState = state.getParcelable("listState");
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

        // Marks a configuration change; onPause() clears the flag.
        retainingConfig = true; 

        return super.onRetainNonConfigurationInstance();
    }

    /**
     * The keys written here are the ones onCreate and onRestoreInstanceState read back.
     */
    @Override
    public void onSaveInstanceState(Bundle saveState) {
        
        super.onSaveInstanceState(saveState);

        listState = getListView().onSaveInstanceState();
        saveState.putParcelable("listState", listState);

        // Stored only while a request exists; onCreate takes its presence as a reason to show the
        // track info again.
        if (trackInfoItem != null) {
            saveState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        
        saveState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        
        // The scroll offset is read only while the dialog is showing; otherwise no offset is saved
        // and onCreate falls back to 0.
        if (showingTrackInfo) {

            if (trackInfoView != null) {
                
                final View scrollView = trackInfoView.findViewById(R.id.scrollview);
                if (scrollView != null) {
                    
                    trackInfoScrollY = scrollView.getScrollY();
                    saveState.putInt("TrackInfoScrollY", trackInfoScrollY);
                }
            }
        }
        
        saveState.putString("TrackInfoTitle", trackInfoTitle);
        saveState.putString("TrackInfoAlbum", trackInfoAlbum);
        saveState.putString("TrackInfoArtist", trackInfoArtist);
        saveState.putString("TrackInfoYear", trackInfoYear);
        saveState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        saveState.putString("TrackInfoDescription", trackInfoDescription);

        saveState.putBoolean("StartProgressWhenActionReady", progressPending);
        saveState.putBoolean("NeedRefreshAction", needRefresh);
        saveState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        
        saveState.putString("StatusText", statusText);
    }
    
    /**
     * Binds to the audio service once, registers the three receivers and refreshes the seek bar.
     * Each receiver is registered only when its field is null, and onStop unregisters and nulls
     * them, so each start registers one of each.
     */
    @Override
    protected void onStart() {

        super.onStart();

        ActivityTracker.activityStarted(this);

        ActivityHelper.updateActionBar(getSupportActionBar(), themeIndex);
        
        this.playerType = PodcastPreferences.getPlayerType(this);
        
        if (!serviceBound && !bindRequested) {
            
            bindRequested = true;
            
            // Binding uses the START action and player type 0, the same player type the play
            // button sends.
            final Intent intent = new Intent("com.sampledev.rokya_chamila.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.sampledev.rokya_chamila.extra.PLAYER_TYPE", 0);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        
        if (audioServiceReceiver == null) {
            
            IntentFilter intentFilter = new IntentFilter("com.sampledev.rokya_chamila.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.sampledev.rokya_chamila.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.sampledev.rokya_chamila.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.sampledev.rokya_chamila.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.sampledev.rokya_chamila.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            
            audioServiceReceiver = new Audio69928$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                
                registerReceiver(audioServiceReceiver, intentFilter);
            }
        }

        if (setRingtoneReceiver == null) {
            
            IntentFilter intentFilter = new IntentFilter("com.sampledev.rokya_chamila.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.sampledev.rokya_chamila.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            
            setRingtoneReceiver = new Audio69928$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, intentFilter);
            }
        }

        if (playlistManagerReceiver == null) {
            
            IntentFilter intentFilter = new IntentFilter("com.sampledev.rokya_chamila.Audio69928.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.sampledev.rokya_chamila.Audio69928.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.sampledev.rokya_chamila.Audio69928.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.sampledev.rokya_chamila.Audio69928.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.sampledev.rokya_chamila.Audio69928.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            
            playlistManagerReceiver = new Audio69928$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                
                registerReceiver(playlistManagerReceiver, intentFilter);
            }
        }

        // With no service yet, the seek bar stays disabled until a later update.
        updateSeekBar();
    }
    
    /**
     * Saves the list unless the manager is already saving or expanding it, cancels the cache sync,
     * unbinds, unregisters all three receivers and forgets the cached views.
     */
    @Override
    protected void onStop() {
        
        super.onStop();

        // Save the current playlist unless the playlist manager is already saving or expanding it.
        if (playlistExpandable && !Audio69928_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        // bindRequested alone also causes an unbind, since a bind may have been issued that has
        // not connected yet.
        if (serviceBound || bindRequested) {
            unbindService(audioConnection);
            // bindRequested is cleared together with serviceBound.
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

        if (playlistManagerReceiver != null) {
            
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        
        // Forgetting these makes the next lookups find fresh views, and a null trackTitleView also
        // lets updateSeekBar reset the title.
        trackTitleView = null;
        seekBar = null;
        
        // Progress is hidden so a restarted activity does not show a stale indicator.
        this.hideProgressIndicator();
        
        ActivityTracker.activityStopped(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }
}
