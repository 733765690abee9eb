/*
 * Drives a list screen for one fixed audio playlist built from track array resources. The list
 * comes straight from those arrays or, when they need expansion, from the playlist manager
 * service, whose load, expand and save results arrive as broadcasts that the receiver classes fold
 * back into the playlist field. Playback goes through the bound AudioService: the activity hands
 * it the playlist, sends play, pause, stop, next and previous actions as service intents, and
 * redraws buttons, seek bar, time and title from its state and broadcasts. Service binding and the
 * three receivers are set up in onStart and torn down in onStop, while repeat and play modes live
 * in a shared preferences file that each mode change writes.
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

public class Audio69927 extends SherlockListActivity implements View.OnClickListener {
    /**
     * -1 until onCreate asks ActivityHelper for the theme; also passed when the app title is
     * looked up for sharing.
     */
    int themeIndex = -1;
    /**
     * Last text given to setTrackTitle, kept even when the title view is missing; receivers
     * compare it with no_track, and it survives restarts as StatusText.
     */
    String statusText;
    /**
     * Texts shown by the track info dialog (id 2); saved in instance state and cleared together by
     * resetTrackInfo.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Vertical scroll of the track info dialog, captured on save and reset to 0 for a new track.
     */
    int trackInfoScrollY;
    /**
     * The activity's own playlist; replaced whole when the manager delivers a list, and compared
     * with the service's list through matches to decide whether the controls apply.
     */
    Playlist playlist;
    /**
     * Item whose info the progress dialog (id 3) is fetching; saved as GettingTrackInfo so the
     * lookup runs again after a restart.
     */
    AudioItem pendingTrackItem;
    AudioService audioService;
    /**
     * The running metadata lookup, kept so onDestroy can cancel it.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Cached seek bar; refreshSeekBar always looks it up again and onStop drops it.
     */
    SeekBar seekBar;
    
    /**
     * Runs the blink runnable while a track is paused; startTimeBlink and stopTimeBlink control
     * it.
     */
    DelayedRunner timeBlinker = new DelayedRunner(new Audio69927BlinkRunnable(this));
    /**
     * Whether the next blink run shows the current time; Audio69927BlinkRunnable flips it on each run.
     */
    boolean blinkOn;
    /**
     * When true, the next refreshList that has both a playlist and a service may start track 0 and
     * then resets it; onCreate sets it false.
     */
    boolean needsInitialSync;
    private TextView timeTotalView;

    
    /**
     * One ThemeProvider shared by every instance of this activity.
     */
    private static ThemeProvider sTheme = new ThemeProvider();
    private static boolean sShowTrackInfoDefault = true;
    private Audio69927$SetRingtoneReceiver setRingtoneReceiver;
    /**
     * True when the track arrays need expansion by the manager; it picks loading over direct
     * building in onCreate and gates the reload in onRestart and the save in onStop.
     */
    private boolean playlistExpandable;
    /**
     * Set while a configuration change retains state and cleared again in onPause.
     */
    private boolean retainingConfiguration;
    /**
     * List scroll state from onRestoreInstanceState, applied once in onResume and then dropped.
     */
    private Parcelable savedListState;
    /**
     * Whether the options menu keeps its refresh item; set from playlistExpandable.
     */
    private boolean needRefreshAction;
    private MenuItem refreshMenuItem;
    private boolean progressPending;
    boolean showingTrackInfo;
    private Audio69927$PlaylistManagerReceiver playlistReceiver;
    /**
     * Added to list positions to get playlist indexes, and subtracted on the way back as in
     * goto_current_track.
     */
    private int trackIndexOffset;

    /**
     * Read again from PodcastPreferences in each onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * Flags that gate the context menu's ringtone, notification, alarm and share entries and the
     * share action in the options menu.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;
    private Audio69927$AudioServiceReceiver audioServiceReceiver;
    boolean cacheEnabled;
    /**
     * Bound cache service; when null, download, cache and delete requests go out as service
     * intents instead, and cancel is skipped.
     */
    AudioCacheService audioCacheService;

    private ServiceConnection cacheServiceConnection = new Audio69927CacheServiceConnection(this);
    boolean cacheBound = false;
    /**
     * Created with the activity, so posted runnables run on the thread that created it.
     */
    private final Handler uiHandler = new Handler();
    /**
     * Cleared in onDestroy so its drawables are released.
     */
    private ImageView albumArtView;

    /**
     * Builds the "listening to" sentence for an item. With a title, the non-empty artist, album
     * and year follow in that order inside parentheses, and a link item gets its URI after a
     * space; for example title "Song", artist "A", no album and year "1999" give "Song (A, 1999)".
     * Without a title only the URI is used, with no details or link suffix. A null item gives an
     * empty description that is still wrapped in the listening_to string.
     */
    private String describeTrack(AudioItem aAudioItem)
    {
        String audioArtist;
        String audioAlbum;
        String audioYear;
        String description;
        
        description = "";
        
        // Describe the track
        if (aAudioItem != null)
        {
            description = aAudioItem.getTitle();
            if ((description == null) || (description.length() == 0))
            {
                description = aAudioItem.getUri();
                if ((description == null) || (description.length() == 0))
                {
                    description = "";
                }
                else
                {
                    description = aAudioItem.getUri();
                }
            }
            else
            {
                audioArtist = aAudioItem.getArtist();
                if ((audioArtist == null) || (audioArtist.length() == 0))
                {
                    audioArtist = null;
                }
                audioAlbum = aAudioItem.getAlbum();
                if ((audioAlbum == null) || (audioAlbum.length() == 0))
                {
                    audioAlbum = null;
                }
                audioYear = aAudioItem.getYear();
                if ((audioYear == null) || (audioYear.length() == 0))
                {
                    audioYear = null;
                }

                // Empty parts were turned into null above, so only present parts are listed, each
                // after the first preceded by ", ".
                if ((audioArtist != null) || (audioAlbum != null) || (audioYear != null))
                {
                    description += " (";
                    if (audioArtist != null)
                    {
                        description += audioArtist;
                        if (audioAlbum != null)
                        {
                            description += (", " + audioAlbum);
                        }
                        if (audioYear != null)
                        {
                            description += (", " + audioYear);
                        }
                    }
                    else
                    {
                        if (audioAlbum != null)
                        {
                            description += audioAlbum;
                            if (audioYear != null)
                            {
                                description += (", " + audioYear);
                            }
                        }
                        else
                        {
                            if (audioYear != null)
                            {
                                description += audioYear;
                            }
                        }
                    }
                    description += ")";
                }

                // Link items also show their URI, separated by a space when text is already there.
                if (aAudioItem.isLink() == true)
                {
                    if (description.length() > 0)
                    {
                        description += " ";
                    }
                    description += (aAudioItem.getUri());
                }
            }
        }
        return getString(R.string.listening_to, description);

    }

    /**
     * Asks SetRingtoneService to install one playlist track as ringtone, notification or alarm
     * sound. The checks run in order: mounted external storage, an existing playlist, a valid
     * index with an item, not a live stream, and for a ringtone only, a device with telephony. The
     * first check that fails shows a long toast and nothing is started.
     */
    private void setAsSound(int aTrackIndex, int aRingtoneType)
    {
        // Check for the external storage
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {
            // Check for a valid track
            AudioItem item = null;
            if (playlist != null)
            {
                if (playlist.isValidIndex(aTrackIndex) == true)
                {
                    item = playlist.getItem(aTrackIndex);
                }
                
                if (item != null)
                {
                    // Check for a live stream
                    if (item.getPlayerType().isLiveStream())
                    {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(aRingtoneType)), Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        // A ringtone can't be set on a device without telephony
                        if (isWifiOnly() && aRingtoneType == RingtoneManager.TYPE_RINGTONE)
                        {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        }
                        else
                        {
                            // Set the appropriate sound
                            Intent serviceIntent = new Intent(this, SetRingtoneService.class);
                            // The service gets the item, the playlist's folder and the
                            // RingtoneManager type.
                            serviceIntent.putExtra("com.sampledev.rokya_chamila.SetRingtoneService.AUDIO_ITEM", item);
                            serviceIntent.putExtra("com.sampledev.rokya_chamila.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            serviceIntent.putExtra("com.sampledev.rokya_chamila.SetRingtoneService.RINGTONE_TYPE", aRingtoneType);
                            startService(serviceIntent);
                        }
                    }
                }
                else
                {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            }
            else
            {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(aRingtoneType)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to load the list from Audio69927_playlist.json, passing aMaxAge as
     * milliseconds; onCreate passes 86400000 (one day) normally and 0 while track info is being
     * restored, and onRestart passes one day. The result arrives later as a PLAYLIST_LOADED or
     * PLAYLIST_NOT_LOADED broadcast.
     */
    private void loadPlaylist(long aMaxAge)
    {
        // Load the list of audio tracks
        Intent intent = new Intent("com.sampledev.rokya_chamila.Audio69927.PlaylistManager.action.LOAD", null, this, Audio69927_PlaylistManager.class);
        intent.putExtra("com.sampledev.rokya_chamila.PlaylistManager.extra.FILENAME", "Audio69927_playlist.json");
        intent.putExtra("com.sampledev.rokya_chamila.PlaylistManager.extra.MAX_AGE_MILLISECS", aMaxAge);
        startService(intent);
    }

    /**
     * One Toast reused by showToast, so a new message replaces the text of the one already shown.
     */
    private Toast toast = null;

    /**
     * Shows the playlist field: the first call creates the PlaylistAdapter and later calls swap
     * the playlist into it. It then restores the scroll position saved by savePlaylistState and,
     * on an initial sync, may start playback. A null list view makes it do nothing.
     */
    void refreshList(ListView aListView)
    {
        if (aListView != null)
        {
            if (getListAdapter() == null)
            {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio69927));
            }
            else
            {
                // Refresh the list through the adapter
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null)
                {
                    adapter.setPlaylist(playlist);
                }
            }

            // getPreferences(0) is the activity's private preferences, the same ones
            // savePlaylistState writes with MODE_PRIVATE; with nothing saved the list goes to row
            // 0 at offset 0.
            SharedPreferences prefs = getPreferences(0);
            if (prefs != null)
            {
                int listIndex = prefs.getInt("listIndex", 0);
                int listTop = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }

            if (needsInitialSync == true)
            {
                if (playlist != null && audioService != null)
                {
                    boolean onThisPlaylist = playlist.matches(audioService.getPlaylist());
                    // Starts track 0 when the service has a start pending, or when it is stopped
                    // on a different playlist; a service stopped on this playlist keeps its place.
                    // The flag is cleared only once both playlist and service exist, so an earlier
                    // call leaves it for a later one.
                    if (audioService.isStartPending() || (audioService.isStopped() && onThisPlaylist == false))
                    {
                        // Start playing the first song
                        playTrack(0);
                    }
                    needsInitialSync = false;
                }
            }
        }
    }

    /**
     * Callers pass the activity's freshly loaded list as loadedPlaylist. If the service plays that
     * same list, its current index and player state are copied onto it, and the list is then
     * handed to the service. Without a bound service, or with a null list, nothing happens.
     */
    static void adoptPlaylist(Audio69927 activity, Playlist loadedPlaylist)
    {
        if (activity.audioService != null && loadedPlaylist != null)
        {
            Playlist servicePlaylist = activity.audioService.getPlaylist();
            if (servicePlaylist != null)
            {
                Playlist.initialize();
                // When servicePlaylist.sameAs(activity.playlist) is true, the index lookup is
                // skipped and only the player state is copied.
                if (servicePlaylist.sameAs(activity.playlist) == false)
                {
                    // Nothing is adopted unless the service plays the same playlist
                    if (servicePlaylist.matches(loadedPlaylist) == false)
                    {
                        return;
                    }

                    // Is the current item within the playlist?
                    int itemIndex = servicePlaylist.getCurrentIndex();
                    // The service's index is kept only when its item at that index is the one
                    // playing. Otherwise the playing item is looked up in loadedPlaylist, first as an
                    // item and then by URI, which gives -1 when neither matches.
                    if (itemIndex == -1 || AudioItem.isSame(servicePlaylist.getItem(itemIndex), activity.audioService.getCurrentItem()) == false)
                    {
                        AudioItem currentItem = activity.audioService.getCurrentItem();
                        if (currentItem != null)
                        {
                            itemIndex = loadedPlaylist.indexOf(currentItem);
                            if (itemIndex == -1)
                            {
                                itemIndex = loadedPlaylist.indexOf(currentItem.getUri());
                            }
                        }
                        else
                        {
                            itemIndex = -1;
                        }
                    }
                    // Set the current track index of the loaded playlist to match that of the service's playlist
                    if (loadedPlaylist.isValidIndex(itemIndex) == true)
                    {
                        loadedPlaylist.setCurrentIndex(itemIndex);
                    }
                }

                // The player state is copied whenever the service has a playlist, whether or not
                // the index was.
                loadedPlaylist.setPlayerState(activity.audioService.getPlayerState());
            }
            // Also reached when the service had no playlist, so the loaded list is given to any
            // bound service.
            activity.audioService.setPlaylist(loadedPlaylist);
            activity.audioService.applyPlaylist();
        }
    }

    /**
     * SHUFFLE shows the on icon; SEQUENTIAL and any other mode show the off icon.
     */
    private void updateShuffleIndicator(PlayMode aPlaylistMode)
    {
        ImageView imageView = (ImageView)findViewById(R.id.indicator_shuffle);
        if (imageView != null)
        {
            switch (aPlaylistMode)
            {
                case SEQUENTIAL:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
    
                case SHUFFLE:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
    
                default:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }

    /**
     * Sets the mode on both the activity's and the service's playlist and stores it as the
     * default. The activity's shuffle order is always reset. The service's order is reset only
     * when hasSameOrder says it is not shared with the activity's list, or when the activity
     * has no list.
     */
    private void setShuffleMode(PlayMode aPlaylistMode, String aToastText)
    {
        Playlist activityPlaylist = null;
        if (playlist != null)
        {
            playlist.setPlayMode(aPlaylistMode);
            // Choosing SHUFFLE reshuffles the activity's list every time, even when it was
            // shuffled already.
            if (aPlaylistMode == PlayMode.SHUFFLE)
            {
                playlist.shuffle();
            }
            activityPlaylist = playlist;
        }

        Playlist servicePlaylist = null;
        if (audioService != null)
        {
            servicePlaylist = audioService.getPlaylist();
        }
        if (servicePlaylist != null)
        {
            servicePlaylist.setPlayMode(aPlaylistMode);
            if (aPlaylistMode == PlayMode.SHUFFLE)
            {
                boolean reshuffle;
                if (activityPlaylist != null)
                {
                    // If hasSameOrder reports the service list already in the activity list's
                    // order, the service keeps that order; otherwise it shuffles on its own.
                    reshuffle = !servicePlaylist.hasSameOrder(activityPlaylist);
                }
                else
                {
                    reshuffle = true;
                }
                if (reshuffle == true)
                {
                    servicePlaylist.shuffle();
                }
            }
        }
        updateShuffleIndicator(aPlaylistMode);

        // Save the user's choice as the new default
        SharedPreferences  prefs = getSharedPreferences("com.sampledev.rokya_chamila.AudioActivity", MODE_PRIVATE);
        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null)
            {
                editor.putString("PLAYLIST_MODE", aPlaylistMode.name());
                editor.commit();

            }
        }

        // Menu callers pass null, so only a tap on the indicator box shows a toast.
        if (aToastText != null && aToastText.length() > 0)
        {
            showToast(aToastText);
        }
    }

    /**
     * ONE_TRACK and ALL_TRACKS have their own icons; OFF and any other mode show the off icon.
     */
    private void updateRepeatIndicator(RepeatMode aRepeatMode)
    {
        ImageView imageView = (ImageView)findViewById(R.id.indicator_repeat);
        if (imageView != null)
        {
            switch (aRepeatMode)
            {
                case OFF:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
    
                case ONE_TRACK:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
    
                case ALL_TRACKS:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
    
                default:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }

    /**
     * Applies a repeat mode to the service and the activity's playlist, whichever exist, updates
     * the icon and stores the mode as REPEAT_MODE for getRepeatMode. A null or empty toast text
     * shows nothing.
     */
    private void setRepeatMode(RepeatMode aRepeatMode, String aToastText)
    {
        if (audioService != null)
        {
            audioService.setRepeatMode(aRepeatMode);
        }
        if (playlist != null)
        {
            playlist.setRepeatMode(aRepeatMode);
        }
        updateRepeatIndicator(aRepeatMode);

        // Save the user's choice as the new default
        SharedPreferences  prefs = getSharedPreferences("com.sampledev.rokya_chamila.AudioActivity", MODE_PRIVATE);
        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null)
            {
                editor.putString("REPEAT_MODE", aRepeatMode.name());
                editor.commit();
            }
        }

        if (aToastText != null && aToastText.length() > 0)
        {
            showToast(aToastText);
        }
    }

    /**
     * Null or empty text is ignored; otherwise the shared Toast is created once with empty text,
     * then given the new text and shown.
     */
    private void showToast(String aText)
    {
        if (aText != null && aText.length() > 0)
        {
            if (toast == null)
            {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null)
            {
                toast.setText(aText);
                toast.show();
            }
        }
    }

    /**
     * Looked up on first use and kept; onCreate also makes this activity their click listener.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;

    /**
     * Shows pause and hides play only when the player is running and the service is on this
     * playlist; every other case, including a missing service, shows play. For example, a running
     * player on another list still shows play here.
     */
    void updatePlayPauseButtons(boolean aIsPlayerRunning)
    {
        boolean isPlayingCurrentPlaylist = aIsPlayerRunning && isPlayingCurrentPlaylist();
        if (playButton == null)
        {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null)
        {
            if (isPlayingCurrentPlaylist == true)
            {
                // Hide the play button
                playButton.setVisibility(View.GONE);
            }
            else
            {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        // Do the pause button
        if (pauseButton == null)
        {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null)
        {
            if (isPlayingCurrentPlaylist == true)
            {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else
            {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only with a bound cache service, a non-empty URI and an existing file at the path the
     * cache service gives for that URI.
     */
    boolean isTrackCached(String aUri)
    {
        return audioCacheService != null && aUri != null && aUri.length() > 0 && new File(audioCacheService.getFilePath(aUri)).exists();
    }

    /**
     * Starts a track by its playlist index. The activity's playlist moves to that index, and the
     * item is read from the list adapter with the same number, so the adapter must be set and its
     * positions must equal playlist indexes. With a service, the service takes this playlist,
     * resume is turned off and a play intent with TRACK_INDEX is started; without a service
     * nothing plays.
     */
    void playTrack(int aTrackIndex)
    {
        if (playlist != null)
        {
            playlist.setCurrentIndex(aTrackIndex);
        }

        AudioItem selectedTrack = (AudioItem)getListAdapter().getItem(aTrackIndex);
        if (selectedTrack != null)
        {
            if (audioService != null)
            {
                // Tell the audio service to start playing our track
                audioService.setPlaylist(playlist);
                audioService.applyPlaylist();
                audioService.setResumeEnabled(false);
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.sampledev.rokya_chamila.extra.TRACK_INDEX", aTrackIndex);
                startService(intent);
                
                // Dropping the cached title view makes refreshSeekBar set the title from the
                // service again, since it does so only while trackTitleView is null.
                trackTitleView = null;
                // If not bound yet, the play intent is also used to bind; serviceBindRequested
                // stops onStart from binding a second time.
                if (serviceBound == false)
                {
                    serviceBindRequested = true;
                    bindService(intent, serviceConnection, BIND_AUTO_CREATE);
                }
                else
                {
                    refreshSeekBar();
                }
            }
        }
    }

    /**
     * The total time view is looked up once and reused; a layout without it makes this do nothing.
     */
    private void setTotalTime(String aTimeString)
    {
        // Set the total time
        if (timeTotalView == null)
        {
            timeTotalView = (TextView)findViewById(R.id.time_total);
        }
        if (timeTotalView != null)
        {
            timeTotalView.setText(aTimeString);
        }
    }

    /**
     * Maps the three RingtoneManager types to their display names for toasts; any other value
     * throws IllegalArgumentException, and setAsSound only passes those three.
     */
    private String ringtoneTypeName(int aRingtoneType)
    {
        String typeName;
        switch(aRingtoneType)
        {
            case RingtoneManager.TYPE_RINGTONE:
                typeName = getString(R.string.ringtone);
                break;
            
            case RingtoneManager.TYPE_ALARM:
                typeName = getString(R.string.alarm_sound);
                break;
    
            case RingtoneManager.TYPE_NOTIFICATION:
                typeName = getString(R.string.notification_sound);
                break;
                
             default:
                throw new IllegalArgumentException("Invalid type: " + aRingtoneType);
        }
        return typeName;
    }

    /**
     * Found lazily by setCurrentTime; stopTimeBlink does nothing until it has been found.
     */
    TextView timeCurrentView;

    void setCurrentTime(String aTimeString)
    {
        // Set the current time
        if (timeCurrentView == null)
        {
            timeCurrentView = (TextView)findViewById(R.id.time_current);
        }
        if (timeCurrentView != null)
        {
            timeCurrentView.setText(aTimeString);
        }
    }

    private TextView trackTitleView;

    /**
     * statusText is updated before the view lookup, so the text is kept and saved even when the
     * title view is missing.
     */
    final void setTrackTitle(String aTitle)
    {        this.statusText = aTitle;

        if (trackTitleView == null)
        {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null)
        {
            trackTitleView.setText(aTitle);
        }
    }


    /**
     * Builds an empty automatic playlist with the stored modes, publishes it as the manager's
     * current playlist and asks the manager to fill it from the four track arrays and save
     * afterwards, showing progress meanwhile. The local playlist hides the field, which changes
     * only when the PLAYLIST_EXPANDED broadcast arrives. If build returns null, a toast is shown
     * and the list is redrawn from the current field.
     */
    final void expandPlaylist()
    {
        boolean expanding = false;
        
        // Get a registered Playlist for this activity, if we have one
        Intent intent = new Intent("com.sampledev.rokya_chamila.Audio69927.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio69927_PlaylistManager.class);

        PlaylistBuilder builder = new PlaylistBuilder(this);
        Playlist playlist = builder.setName("Audio69927/playlist_492302_503402_69927")
                                                .setSource(PlaylistSource.AUTOMATIC)
                                                .setPlayMode(getPlaylistMode())
                                                .setRepeatMode(getRepeatMode())
                                                .setOwner(this.getClass().getName())
                                                .build();
        if (playlist != null)
        {
            Audio69927_PlaylistManager.setCurrentPlaylist(playlist);

            // Expand the tracks and save the list
            intent.putExtra("com.sampledev.rokya_chamila.PlaylistManager.extra.FILES_RES_ID", R.array.Audio69927_track_files);
            intent.putExtra("com.sampledev.rokya_chamila.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio69927_track_titles);
            intent.putExtra("com.sampledev.rokya_chamila.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio69927_track_descriptions);
            intent.putExtra("com.sampledev.rokya_chamila.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio69927_track_types);
            intent.putExtra("com.sampledev.rokya_chamila.PlaylistManager.extra.FILENAME", "Audio69927_playlist.json");
            intent.putExtra("com.sampledev.rokya_chamila.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            expanding = true;
            showProgressIndicator();
        }
        
        if (expanding == false)
        {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();

            refreshList(getListView());
        }
    }

    /**
     * Returns the stored REPEAT_MODE, or OFF when nothing is stored; a stored name that is not a
     * RepeatMode makes valueOf throw. The playlist, then the service, then OFF are used only when
     * no preferences object is returned.
     */
    final RepeatMode getRepeatMode()
    {
        RepeatMode repeatMode = null;
        SharedPreferences settings = getSharedPreferences("com.sampledev.rokya_chamila.AudioActivity", MODE_PRIVATE);
        if (settings != null)
        {
             repeatMode = RepeatMode.valueOf(settings.getString("REPEAT_MODE", RepeatMode.OFF.name()));
        }

        if (repeatMode == null)
        {
             if (playlist != null)
             {
                 repeatMode = playlist.getRepeatMode();
             }
             else
             {
                 if (audioService != null)
                 {
                     repeatMode = audioService.getRepeatMode();
                 }
                 else
                 {
                     repeatMode = RepeatMode.OFF;
                 }
             }
        }
        return repeatMode;
    }

    /**
     * Same lookup for PLAYLIST_MODE, with SEQUENTIAL as the default and the final fallback.
     */
    final PlayMode getPlaylistMode()
    {
        PlayMode playlistMode = null;
        SharedPreferences settings = getSharedPreferences("com.sampledev.rokya_chamila.AudioActivity", MODE_PRIVATE);
        if (settings != null)
        {
            playlistMode = PlayMode.valueOf(settings.getString("PLAYLIST_MODE", PlayMode.SEQUENTIAL.name()));
        }
        
        if (playlistMode == null)
        {
            if (playlist != null)
            {
                playlistMode = playlist.getPlayMode();
            }
            else
            {
                if (audioService != null)
                {
                    playlistMode = audioService.getPlayMode();
                }
                else
                {
                    playlistMode = PlayMode.SEQUENTIAL;
                }
            }
        }
        return playlistMode;
    }

    /**
     * Saves the first visible row and its top pixel offset, such as row 7 at -20 when that row is
     * partly scrolled off, so refreshList can restore the view with setSelectionFromTop. With a
     * playlist, its player state name and current index are saved too.
     */
    private void savePlaylistState()
    {
        // Remember the current list scrolling position
        int listIndex = this.getListView().getFirstVisiblePosition();
        int listTop = 0;
        View childView = this.getListView().getChildAt(0);
        if (childView != null)
        {
            listTop = childView.getTop();
        }
        SharedPreferences  prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null)
            {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", listTop);
                if (playlist != null)
                {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * True only when both the service and a playlist exist and the service's playlist matches
     * this one; it says nothing about whether anything is playing.
     */
    final boolean isPlayingCurrentPlaylist()
    {
        boolean result = false;
        if (audioService != null && playlist != null)
        {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (playlist.matches(servicePlaylist) == true)
            {
                result = true;
            }
        }

        return result;
    }

    /**
     * Acts only once the time view is known; making it visible means a blink stopped in a hidden
     * phase does not leave the time hidden.
     */
    void stopTimeBlink()
    {
        if (timeBlinker != null && timeCurrentView != null)
        {
            timeBlinker.stop();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears the track info texts, so nothing from an earlier track is shown with new info.
     */
    static void resetTrackInfo(Audio69927 activity)
    {
        activity.trackInfoTitle = null;
        activity.trackInfoAlbum = null;
        activity.trackInfoArtist = null;
        activity.trackInfoYear = null;
        activity.trackInfoShoutcast = null;
        activity.trackInfoDescription = null;
    }

    /**
     * Called once the new texts are set: they are shown from the top, not at the offset kept for
     * the previous track.
     */
    static void resetTrackInfoScroll(Audio69927 activity)
    {
        activity.trackInfoScrollY = 0;
    }

    /**
     * The lookup has ended or was cancelled: the task and its item are dropped, so a restart does
     * not start it again.
     */
    static void clearTrackInfoRequest(Audio69927 activity)
    {
        activity.trackInfoTask = null;
        activity.pendingTrackItem = null;
    }

    /**
     * serviceBindRequested marks a bindService call made here, so onStart and playTrack do not
     * bind twice and onStop unbinds even before serviceBound is set; onStop clears both after
     * unbinding.
     */
    boolean serviceBound = false;
    private boolean serviceBindRequested = false;

    /**
     * True only when a TelephonyManager exists and reports PHONE_TYPE_NONE; a missing manager
     * counts as a phone.
     */
    private boolean isWifiOnly()
    {
        boolean wifiOnly = true;
        TelephonyManager telephonyManager = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE)
        {
            wifiOnly = false;
        }
        return wifiOnly;

    }

    /**
     * Prefers the service's now-playing text when its track is prepared, skipping the no_track
     * placeholder, and adds the URI for a link item. Without a prepared service it describes the
     * playlist's current item. If neither gives text, the app title is used.
     */
    private Intent buildShareIntent()
    {
        String textToShare = "";
        if (audioService != null && audioService.isPrepared() == true)
        {
            String trackName = audioService.getNowPlayingText();
            if (trackName != null && trackName.length() > 0 && !trackName.equals(getString(R.string.no_track)))
            {
                textToShare = getString(R.string.listening_to, trackName);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.isLink() == true)
            {
                if (textToShare.length() > 0)
                {
                    textToShare += " ";
                }
                textToShare += item.getUri();
            }
        }
        else
        {
            if (playlist != null && playlist.getCurrentIndex() != -1)
            {
                textToShare = describeTrack(playlist.getCurrentItem());
            }
        }

        if (textToShare.length() == 0)
        {
            textToShare = getString(R.string.listening_to, ActivityHelper.getAppTitle(this, themeIndex));
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, textToShare);
        return shareIntent;
    }

    /**
     * Moves the bar and the time text back to the start.
     */
    void resetSeekBar()
    {
        if (seekBar == null)
        {
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        }
        if (seekBar != null)
        {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }
 
 /**
  * Before the options menu exists there is no refresh item, so progressPending records the request
  * for onCreateOptionsMenu to carry out. Once the indicator is shown, the flag is cleared.
  */
 private void showProgressIndicator()
 {
     if (refreshMenuItem != null)
     {
         refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
         progressPending = false;
     }
     else
     {
         progressPending = true;
     }
 }

    /**
     * Clears progressPending even without a menu item, so an indicator requested before the menu
     * existed is not shown later.
     */
    final void hideProgressIndicator()
    {
        if (refreshMenuItem != null)
        {
            refreshMenuItem.setActionView(null);
        }
        progressPending = false;
    }

    /**
     * Looks the bar up on every call, since onStop drops it. The bar is enabled only when the
     * service is on this playlist; once the track is prepared its maximum is the duration and its
     * progress the position, with -1 shown as 0:00. While playing, seekUpdater is posted after
     * 1000 ms to keep it moving. A new seek listener is set each time, and the buttons follow the
     * service's playing flag.
     */
    final void refreshSeekBar()
    {
        seekBar = (SeekBar)findViewById(R.id.seekbar);

        if (seekBar != null)
        {
            if (audioService != null && isPlayingCurrentPlaylist())
            {
                seekBar.setEnabled(true);
                if (audioService.isPrepared() == true)
                {
                    seekBar.setMax(audioService.getDuration());
                    if (trackTitleView == null)
                    {
                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    int position = audioService.getPosition();
                    if (position != -1)
                    {
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormatter.format(position));
                    }
                    else
                    {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    int duration = audioService.getDuration();
                    if (duration != -1)
                    {
                        setTotalTime(TimeFormatter.format(duration));
                    }
                    else
                    {
                        setTotalTime("0:00");
                    }
                    if (audioService.isPlaying())
                    {
                        seekBar.postDelayed(seekUpdater, 1000);
                    }
                }
                else
                {
                    seekBar.setProgress(0);
                }
                seekBar.setOnSeekBarChangeListener(new Audio69927ProgressSeekListener(this));
                updatePlayPauseButtons(audioService.isPlaying());
            }
            else
            {
                seekBar.setEnabled(false);
            }
        }
    }
    
    /**
     * Posted by refreshSeekBar while the service is playing.
     */
    Runnable seekUpdater = new Audio69927ProgressUpdater(this);

    
    /**
     * The SAVE intent names only the file; the playlist field is published with setCurrentPlaylist
     * before the service starts.
     */
    final void savePlaylistToFile()
    {
        Intent intent = new Intent("com.sampledev.rokya_chamila.Audio69927.PlaylistManager.action.SAVE", null, this, Audio69927_PlaylistManager.class);
        intent.putExtra("com.sampledev.rokya_chamila.PlaylistManager.extra.FILENAME", "Audio69927_playlist.json");
        Audio69927_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Starts blinking the current time; the receivers call it for paused tracks.
     */
    void startTimeBlink()
    {
        if (timeBlinker != null)
        {
            timeBlinker.start();
        }
    }

    /**
     * Reads the stored modes, not the playlist's, so the icons show the saved defaults.
     */
    void updateModeIndicators()
    {
        updateShuffleIndicator(getPlaylistMode());
        updateRepeatIndicator(getRepeatMode());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed()
    {
        // The tracker hears of the press before super finishes the activity.
        ActivityTracker.backPressed(this);

        super.onBackPressed();
    }

    @Override
    public void onClick(View v)
    {
        if (v != null)
        {
            int id = v.getId();
            if (id == R.id.play)
            {
                if (audioService != null)
                {
                    // Set the player to the correct playlist
                    audioService.setPlaylist(playlist);
                    audioService.applyPlaylist();
                    
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    // The service is first switched to this playlist, and playback starts at its
                    // current index, or 0 without a playlist.
                    intent.putExtra("com.sampledev.rokya_chamila.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.sampledev.rokya_chamila.extra.PLAYER_TYPE", 0);
                    startService(intent);
                }
            }
            else if (id == R.id.pause)
            {
                if (audioService != null)
                {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            }
            else if (id == R.id.stop)
            {
                if (audioService != null)
                {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            }
            else if (id == R.id.prev)
            {
                // When the service plays this list, previous and next go to it; otherwise only the
                // list's current item moves and the rows redraw, without starting playback.
                if (isPlayingCurrentPlaylist())
                {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                }
                else
                {
                    if (playlist != null)
                    {
                        playlist.moveToPrevious();
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null)
                        {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    else
                    {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else if (id == R.id.next)
            {
                if (isPlayingCurrentPlaylist())
                {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                }
                else
                {
                    if (playlist != null)
                    {
                        playlist.moveToNext(AdvanceReason.MANUAL);
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null)
                        {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    else
                    {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else if (id == R.id.indicator_shuffle_box)
            {
                // Shuffle toggles between SEQUENTIAL and SHUFFLE based on the stored mode.
                if (getPlaylistMode() == PlayMode.SEQUENTIAL)
                {
                    setShuffleMode(PlayMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                }
                else
                {
                    setShuffleMode(PlayMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            }
            else if (id == R.id.indicator_repeat_box)
            {
                RepeatMode oldRepeatMode = getRepeatMode();
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS, then OFF again, each with its own
                // toast.
                switch(oldRepeatMode)
                {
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
     * The menu item id carries the list position and the group id the action, as set up in
     * onCreateContextMenu; the offset turns the position into a playlist index. An id of -1 and
     * unknown groups go to super. Handled groups return true even when their checks stop them.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item)
    {
        boolean handled;
        int trackIndex = item.getItemId();
        if (trackIndex != -1)
        {
            handled = true;
            trackIndex += trackIndexOffset;
            int group = item.getGroupId();
            switch (group)
            {
            case 1: // Set as Ringtone
                if (ringtoneEnabled == true)
                {
                    setAsSound(trackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;

            case 2: // Set as Notification Sound
                if (notificationEnabled == true)
                {
                    setAsSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;

            case 3: // Set as Alarm Sound
                if (alarmEnabled == true)
                {
                    setAsSound(trackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;

            case 4: // Share
                if (shareEnabled == true)
                {
                    Intent shareIntent = null;
                    if (playlist != null)
                    {
                        AudioItem audioItem  = playlist.getItem(trackIndex);
                        if (audioItem  != null)
                        {
                            String textToShare;
                            textToShare = describeTrack(audioItem);
            
                            if (textToShare.length() == 0)
                            {
                                textToShare = getString(R.string.listening_to, ActivityHelper.getAppTitle(this, themeIndex));
                            }
            
                            shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, textToShare);
                        }
                        else
                        {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    }
                    else
                    {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }

                    if (shareIntent != null)
                    {
                        // Share the track description
                        this.startActivity(shareIntent);
                    }
                }
                break;

            case 14: // Play
                playTrack(trackIndex);
                break;

            case 6: // Track Info
                if (playlist != null)
                {
                    AudioItem audioItem = playlist.getItem(trackIndex);
                    if (audioItem != null)
                    {
                        audioItem.getPlayerType().isLiveStream();
                        pendingTrackItem = audioItem;
                        // Dialog 3 shows progress while onPrepareDialog starts the metadata lookup
                        // for pendingTrackItem.
                        showDialog(3);
                    }
                }
                break;
            case 15: // Play
                playTrack(trackIndex);
                break;

            case 16: // Pause
                if (audioService != null)
                {
                    if (playlist != null)
                    {
                        Playlist servicePlaylist = audioService.getPlaylist();
                        // Pause and stop act only when the service is on this playlist and the
                        // chosen row is its current track.
                        if (playlist.matches(servicePlaylist) && playlist.isCurrentIndex(trackIndex))
                        {
                            audioService.applyPlaylist();
                            audioService.setResumeEnabled(false);
                            startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                        }
                    }
                }
                break;

            case 17: // Stop
                 if (audioService != null)
                 {
                     if (playlist != null)
                     {
                         Playlist servicePlaylist = audioService.getPlaylist();
                         if (playlist.matches(servicePlaylist) && playlist.isCurrentIndex(trackIndex))
                         {
                             audioService.applyPlaylist();
                             audioService.setResumeEnabled(false);
                             startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                         }
                     }
                 }
                 break;
            // Restarts a track from the beginning: the current track is sought to 0, and the
            // cache's resume position for the item is set to 0 when the cache service is bound.
            // The rows are redrawn only when one of these happened.
            case 18:
                 if (audioService != null && playlist != null)
                 {
                     boolean needsRefresh;
                     if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex))
                     {
                         audioService.applyPlaylist();
                         audioService.setResumeEnabled(false);
                         audioService.seekTo(0);
                         if (audioCacheService != null)
                         {
                             audioCacheService.setResumePosition(playlist.getItemKey(trackIndex), 0);
                         }
                         needsRefresh = true;
                     }
                     else
                     {
                         if (audioCacheService != null)
                         {
                             audioCacheService.setResumePosition(playlist.getItemKey(trackIndex), 0);
                             needsRefresh = true;
                         }
                         else
                         {
                             needsRefresh = false;
                         }
                     }
                     if (needsRefresh == true)
                     {
                         // Tell the adapter to refresh itself
                         BaseAdapter adapter = (BaseAdapter)getListAdapter();
                         if (adapter != null)
                         {
                             adapter.notifyDataSetChanged();
                         }
                     }
                 }
                 break;
            case 11: // Download
                 if (playlist != null)
                 {
                     AudioItem audioItem = playlist.getItem(trackIndex);
                     // Downloads apply only to remote items that are not live streams. Without a
                     // bound cache service a DOWNLOAD intent is sent with AUTOPLAY true, where
                     // case 12 sends false.
                     if (audioItem != null && audioItem.isRemote() == true && !audioItem.getPlayerType().isLiveStream())
                     {
                         if (audioCacheService != null)
                         {
                             audioCacheService.download(audioItem.getUri(), false, true);
                         }
                         else
                         {
                             Intent cacheIntent = new Intent("com.sampledev.rokya_chamila.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                             cacheIntent.putExtra("com.sampledev.rokya_chamila.extra.FROM_URI", audioItem.getUri());
                             cacheIntent.putExtra("com.sampledev.rokya_chamila.extra.AUTOPLAY", true);
                             this.startService(cacheIntent);
                         }
                     }
                 }
                 break;

            case 12: // Cache
                 if (playlist != null)
                 {
                     AudioItem audioItem = playlist.getItem(trackIndex);
                     if (audioItem != null && audioItem.isRemote() == true && !audioItem.getPlayerType().isLiveStream())
                     {
                         if (audioCacheService != null)
                         {
                             audioCacheService.download(audioItem.getUri(), false, false);
                         }
                         else
                         {
                             Intent cacheIntent = new Intent("com.sampledev.rokya_chamila.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                             cacheIntent.putExtra("com.sampledev.rokya_chamila.extra.FROM_URI", audioItem.getUri());
                             cacheIntent.putExtra("com.sampledev.rokya_chamila.extra.AUTOPLAY", false);
                             this.startService(cacheIntent);
                         }
                     }
                 }
                 break;

            case 13: // Cancel
                 // Cancel needs the bound cache service; no intent is sent without it.
                 if (playlist != null && audioCacheService != null)
                 {
                     AudioItem audioItem = playlist.getItem(trackIndex);
                     if (audioItem != null)
                     {
                         audioCacheService.cancelDownload(audioItem.getUri());
                     }
                 }
                 break;

            case 19: // Remove from Cache
                 if (playlist != null)
                 {
                     AudioItem audioItem = playlist.getItem(trackIndex);
                     if (audioItem != null)
                     {
                         // Deletion uses the bound service if there is one, otherwise a DELETE
                         // intent with the item's URI.
                         if (audioCacheService != null)
                         {
                             audioCacheService.deleteFromCache(audioItem.getUri());
                         }
                         else
                         {
                             Intent removeFromCacheIntent = new Intent("com.sampledev.rokya_chamila.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                             removeFromCacheIntent.putExtra("com.sampledev.rokya_chamila.extra.FROM_URI", audioItem.getUri());
                             this.startService(removeFromCacheIntent);
                         }
                     }
                 }
                 break;

            default:
                return super.onContextItemSelected(item);
            }
        }
        else
        {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    /**
     * Builds the screen, wires the controls, restores saved state and then obtains the playlist.
     * State is restored before the playlist decision because showingTrackInfo and a pending track
     * item choose a load max age of 0 instead of one day.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        ViewStub controlsLayout = (ViewStub)findViewById(R.id.music_controls);
        if (controlsLayout != null)
        {
            controlsLayout.setLayoutResource(R.layout.music_controls);
            // -1 is View.NO_ID, so the inflated controls keep their own id.
            controlsLayout.setInflatedId(-1);
            View inflated = controlsLayout.inflate();
            if (inflated == null)
            {
                controlsLayout.setVisibility(View.GONE);
            }
            else
            {
                TextView textView = (TextView)inflated.findViewById(R.id.track_title);
                if (textView != null)
                {
                    // An unparsable color is ignored and the default color stays.
                    try {
                        textView.setTextColor(Color.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                        // Ignore
                    }
                }
            }

        }

        if (playButton == null)
        {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null)
        {
            playButton.setOnClickListener(this);
        }

        if (pauseButton == null)
        {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null)
        {
            pauseButton.setOnClickListener(this);
        }

        ImageButton button;
        button = (ImageButton)findViewById(R.id.prev);
        if (button != null)
        {
            button.setOnClickListener(this);
        }
        button = (ImageButton)findViewById(R.id.next);
        if (button != null)
        {
            button.setOnClickListener(this);
        }

        View view;
        view = findViewById(R.id.indicator_shuffle_box);
        if (view != null)
        {
            view.setOnClickListener(this);
        }

        view = findViewById(R.id.indicator_repeat_box);
        if (view != null)
        {
            view.setOnClickListener(this);
        }

        if (themeIndex == -1)
        {
            themeIndex = ActivityHelper.getThemeIndex(this);
        }

        // Set the background and color of the ActionBar for the current theme
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            ActivityHelper.setupActionBar(actionBar, false, sTheme.resolve(this, "classic"));
            ActivityHelper.applyTheme(this, actionBar, themeIndex);
        }

        ListView listView = this.getListView();

        // Long presses on rows open the menu built in onCreateContextMenu.
        registerForContextMenu(listView);

        View v = this.findViewById(R.id.background_frosting);
        if (v != null)
        {
            v.setBackgroundColor(0x7f333333);
        }

        // Restore the saved state
        boolean needsTrackInfo = false;
        // Keys match onSaveInstanceState; a pending track item means the info lookup was running
        // and is wanted again.
        if (savedInstanceState != null)
        {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            needsTrackInfo = showingTrackInfo;
            pendingTrackItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrackItem != null)
            {
                needsTrackInfo = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);        
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null)
            {
                // Restoring the title through setTrackTitle also restores statusText.
                this.setTrackTitle(statusText);
            }
            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        needsInitialSync = false;
        // While the manager is busy, its later broadcasts deliver the playlist, so no new request
        // is made here.
        if (Audio69927_PlaylistManager.isLoadingOrExpanding(this) == false)
        {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio69927_track_types, R.array.Audio69927_track_files);
            if (playlistExpandable == true)
            {
                needRefreshAction = true;

                // Expandable tracks are loaded from the saved file, accepting one up to a day old,
                // or with a max age of 0 while track info is being restored.
                loadPlaylist(!showingTrackInfo && !needsTrackInfo ? 86400000L : 0L);
               
            }
            else
            {
                // All the tracks are embedded, no expansion is needed
                playlist = new PlaylistBuilder(this).setName("Audio69927/playlist_492302_503402_69927")
                                                        .setTracks(this, R.array.Audio69927_track_files, R.array.Audio69927_track_titles, R.array.Audio69927_track_descriptions, R.array.Audio69927_track_types)
                                                        .setSource(PlaylistSource.AUTOMATIC)
                                                        .setPlayMode(getPlaylistMode())
                                                        .setRepeatMode(getRepeatMode())
                                                        .setOwner(this.getClass().getName())
                                                        .build();
                // Embedded tracks are shown at once.
                refreshList(listView);
            }
        }
        else
        {
            // After a restart the flags came from the bundle; only a fresh start computes them
            // while the manager is busy.
            if (savedInstanceState == null)
            {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio69927_track_types, R.array.Audio69927_track_files);
                needRefreshAction = playlistExpandable;
            }
           if (Audio69927_PlaylistManager.isExpanding(this))
            {
                showProgressIndicator();
            }
        }

        // Volume keys adjust the music stream while this activity is in front.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityTracker.activityCreated(this);
        AnalyticsHelper.setup(this);

        // Get the initial display orientation
        Display lastDisplay = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (lastDisplay != null)
        {
            // Records the starting rotation in displayRotation.
            displayRotation = lastDisplay.getRotation();
        }
        
    }

    /**
     * Item ids are list positions and group ids are the actions onContextItemSelected dispatches;
     * the cast assumes the menu comes from the list view registered in onCreate. An invalid index
     * gets no entries. Track info appears only for a real item, and the ringtone entry is left out
     * on devices without telephony.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;

        int trackIndex = info.position + trackIndexOffset;
        if (playlist != null && playlist.isValidIndex(trackIndex))
        {
            AudioItem track = playlist.getItem(trackIndex);
            if (track != null)
            {
                menu.setHeaderTitle(track.getTitle());
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            }
            else
            {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (ringtoneEnabled == true)
            {
                if (this.isWifiOnly() == false)
                {
                    menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
                }
            }
            if (notificationEnabled == true)
            {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled == true)
            {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled == true)
            {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Dialog 0 is the about box, 2 the track info view kept in trackInfoView for onPrepareDialog
     * to fill, and 3 a cancellable progress dialog shown while metadata loads. Other ids go to
     * super.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog;
        switch (id)
        {
            case 0: // About
                dialog = AboutDialogFactory.create(this);
                break;
        
            case 2: // Track info
                LayoutInflater factory = LayoutInflater.from(this);
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new Audio69927PlaybackDismissListener(this))
                        .setOnCancelListener(new Audio69927PlaybackCancelListener(this))
                        .create();
                break;
        
            case 3: // Getting track info
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(this.getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new Audio69927TrackTaskCancelListener(this));
                break;
        
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * The share provider gets its intent once, when the menu is built, so its text reflects the
     * track at that moment. The refresh item is kept only when needRefreshAction is set, and a
     * progress request made before the menu existed is applied then.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Create the ShareActionProvider for the menu
        MenuInflater mi = getSupportMenuInflater();
        mi.inflate(R.menu.audio_list_options_menu, menu);
        if (shareMenuEnabled == true)
        {
             MenuItem shareItem = menu.findItem(R.id.share);
             if (shareItem != null)
             {
                 ShareActionProvider shareAction = (ShareActionProvider)shareItem.getActionProvider();
                 
                 if (shareAction != null)
                 {
                     shareAction.setShareHistoryFileName("share_history.xml");
                     shareAction.setShareIntent(buildShareIntent());
                }
            }
        }
        else
        {
            menu.removeItem(R.id.share);
        }
        
        mi.inflate(R.menu.default_options_menu, menu);
        if (needRefreshAction == true)
        {
            // Get the refresh menu item so we can show a progress indicator
            refreshMenuItem = menu.findItem(R.id.refresh);

            // See if a progress indicator needs to be shown in the new menu
            if (progressPending == true)
            {
                this.showProgressIndicator();
            }
        }
        else
        {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels a running metadata lookup with interruption and drops references to the service, the
     * pending item and the album art.
     */
    @Override
    protected void onDestroy()
    {
        ActivityTracker.activityDestroyed(this);

        super.onDestroy();

        if (trackInfoTask != null)
        {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        pendingTrackItem = null;
        audioService = null;

        if (albumArtView != null)
        {
            albumArtView.setImageDrawable(null);
            albumArtView.setBackgroundDrawable(null);
            albumArtView = null;
        }
    }

    /**
     * Rows map to playlist indexes through the offset; a negative index is ignored.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id)
    {
        int trackIndex = position +  trackIndexOffset;
        if (trackIndex >= 0)
        {
            playTrack(trackIndex);
        }
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Actions handled here return true at once; the others, including the shuffle items after they
     * apply, go to ActivityHelper and then to super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean processed = true;
        switch (item.getItemId())
        {
            case R.id.refresh:
                // The scroll position is saved before the expansion rebuilds the list.
                savePlaylistState();
                expandPlaylist();
                break;

            case R.id.stop:
                if (audioService != null)
                {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                break;

            case R.id.share:
                startActivity(buildShareIntent());
                break;

            case R.id.shuffle_mode_on:
                setShuffleMode(PlayMode.SHUFFLE, null);
                processed = false;
                break;

            case R.id.shuffle_mode_off:
                setShuffleMode(PlayMode.SEQUENTIAL, null);
                processed = false;
                break;

            case R.id.repeat_mode_off:
                if (playlist != null)
                {
                    // Repeat items apply only with a playlist; without one they fall through to
                    // the helpers.
                    setRepeatMode(RepeatMode.OFF, null);
                }
                else
                {
                    processed = false;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null)
                {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                }
                else
                {
                    processed = false;
                }
                break;

            case R.id.repeat_mode_all:
                if (playlist != null)
                {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                }
                else
                {
                    processed = false;
                }
                break;

            case R.id.goto_current_track:
                if (playlist != null)
                {
                    AudioService service = audioService;
                    // Selects the service's current track shifted back by the offset; the break
                    // skips the toast, which shows when this playlist is not playing or has no
                    // current index.
                    if (service != null && playlist.matches(service.getPlaylist()) && service.getPlaylist().getCurrentIndex() != -1)
                    {
                        this.getListView().setSelection(service.getPlaylist().getCurrentIndex() - trackIndexOffset);
                        break;
                    }
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;

            default:
                processed = false;
                break;
        }
        boolean response;
        if (processed == true)
        {
            response = true;
        }
        else
        {
            response = ActivityHelper.handleOptionsItem(this, item);
            if (response == false)
            {
                response = super.onOptionsItemSelected(item);
            }
            else
            {
                response = true;
            }
        }
        return response;
    }

    /**
     * Saves the list position on every pause, so refreshList can restore it later.
     */
    @Override
    protected void onPause()
    {
        ActivityTracker.activityPaused(this);

        super.onPause();

        // Remember the current scrolling position of the list
        savePlaylistState();

        retainingConfiguration = false;
    }

    /**
     * Fills dialog 2, or starts the lookup for dialog 3, each time the dialog is shown.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);
        if (id == 2)
        {
            // The title falls back to track_has_no_title; each other field shows its heading, line
            // and text only when non-empty, and otherwise all three are hidden.
            if (showingTrackInfo && trackInfoView != null)
            {
                TextView tv;
                View heading, line, text;
                // Set all the fields
                tv = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (tv != null)
                {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0)
                    {
                        tv.setText(trackInfoTitle);
                    }
                    else
                    {
                        tv.setText(getString(R.string.track_has_no_title));
                    }
                }
                
                heading = trackInfoView.findViewById(R.id.artist_heading);
                line = trackInfoView.findViewById(R.id.artist_line);
                text = trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0)
                {
                    if (heading != null)
                    {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null)
                    {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (text != null)
                    {
                        ((TextView)text).setText(trackInfoArtist);
                        text.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (heading != null)
                    {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null)
                    {
                        line.setVisibility(View.GONE);
                    }
                    if (text != null)
                    {
                        text.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                text = trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
                {
                    if (heading != null)
                    {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null)
                    {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (text != null)
                    {
                        ((TextView)text).setText(trackInfoAlbum);
                        text.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (heading != null)
                    {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null)
                    {
                        line.setVisibility(View.GONE);
                    }
                    if (text != null)
                    {
                        text.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                text = trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0)
                {
                    if (heading != null)
                    {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null)
                    {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (text != null)
                    {
                        ((TextView)text).setText(trackInfoYear);
                        text.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (heading != null)
                    {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null)
                    {
                        line.setVisibility(View.GONE);
                    }
                    if (text != null)
                    {
                        text.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                text = trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
                {
                    if (heading != null)
                    {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null)
                    {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (text != null)
                    {
                        ((TextView)text).setText(trackInfoShoutcast);
                        text.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (heading != null)
                    {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null)
                    {
                        line.setVisibility(View.GONE);
                    }
                    if (text != null)
                    {
                        text.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                text = trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0)
                {
                    if (heading != null)
                    {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null)
                    {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (text != null)
                    {
                        ((TextView)text).setText(trackInfoDescription);
                        text.setVisibility(View.VISIBLE);

                        ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null)
                        {
                            // Posted to the scroll view's queue, so it runs after onPrepareDialog
                            // returns.
                            scrollView.post(new Audio69927ScrollPositionRunnable(this, scrollView));
                        }
                    }
                }
                else
                {
                    if (heading != null)
                    {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null)
                    {
                        line.setVisibility(View.GONE);
                    }
                    if (text != null)
                    {
                        text.setVisibility(View.GONE);
                    }
                }
            }
        }
        else if (id == 3)
        {
            if (pendingTrackItem != null)
            {
                AudioItem trackItem = pendingTrackItem;
                // Live streams go to StreamMetadataTask with the URI, asset items to
                // MetadataLoadTask with an asset descriptor, and all others to RemoteMetadataTask
                // with the URI. Each task reports through its listener and is kept in
                // trackInfoTask for cancelling.
                if (trackItem.getPlayerType().isLiveStream())
                {
                    // Read the metadata of the live stream
                    pendingTrackItem = trackItem;

                    AudioMetadataResultListener listener;
                    StreamMetadataTask metadataTask;
                    listener = new AudioMetadataResultListener(this, trackItem);
                    metadataTask = new StreamMetadataTask(listener);
                    trackInfoTask = metadataTask;
                    metadataTask.execute(trackItem.getUri());
                }
                else
                {
                    pendingTrackItem = trackItem;
                    Audio69927PlaybackTrackInfoCallback listener;
                    listener = new Audio69927PlaybackTrackInfoCallback(this, trackItem);
                    if (trackItem.isAsset())
                    {
                        MetadataLoadTask metadataTask;
                        metadataTask = new MetadataLoadTask(listener);
                        trackInfoTask = metadataTask;
                        try
                        {
                            String assetPath = trackItem.getUri();
                            String folder = (playlist != null) ? playlist.getFolder() : null;
                            AssetFileDescriptor fd;
                            // Assets sit under the playlist's folder when it has one; for example
                            // folder "audio" and URI "a.mp3" open "audio/a.mp3".
                            if (folder == null || "".equals(folder) == true)
                            {
                                fd = this.getAssets().openFd(assetPath);
                            }
                            else
                            {
                                fd = this.getAssets().openFd(folder + "/" + assetPath);
                            }
                            metadataTask.execute(fd);
                        }
                        catch (IOException e)
                        {
                            // A failed open clears the lookup and posts the fallback runnable for
                            // this item, which runs after onPrepareDialog returns.
                            trackInfoTask = null;
                            e.printStackTrace();
                            pendingTrackItem = null;

                            if (uiHandler != null)
                            {
                                uiHandler.post(new Audio69927TrackInfoRunnable(this, trackItem));
                            }
                        }
                    }
                    else
                    {
                        RemoteMetadataTask metadataTask;
                        metadataTask = new RemoteMetadataTask(listener);
                        trackInfoTask = metadataTask;
                        metadataTask.execute(trackItem.getUri());
                    }
                }
            }
            else
            {
                // Without a pending item, an error runnable is posted instead of a lookup.
                if (uiHandler != null)
                {
                    uiHandler.post(new Audio69927TrackInfoErrorRunnable(this));
                }
            }
        }
    }

    /**
     * Checks the submenu entries that match the stored modes; any play mode other than SEQUENTIAL
     * checks shuffle on, and an unknown repeat mode checks repeat off.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
         // Show the current state of the shuffle play mode
         MenuItem shuffleModeItem = menu.findItem(R.id.shuffle_mode);
         if (shuffleModeItem != null)
         {
             SubMenu shuffleModeMenu = shuffleModeItem.getSubMenu();
             if (shuffleModeMenu != null)
             {
                  PlayMode mode = getPlaylistMode();
                  int modeItemId = mode == PlayMode.SEQUENTIAL ? R.id.shuffle_mode_off
                                                                                        : R.id.shuffle_mode_on;
                  MenuItem checkedItem = shuffleModeMenu.findItem(modeItemId);
                  if (checkedItem != null)
                  {
                      checkedItem.setChecked(true);
                  }
             }
         }

         // Show the current state of repeat play mode
         MenuItem repeatModeItem = menu.findItem(R.id.repeat_mode);
         if (repeatModeItem != null)
         {
             SubMenu repeatModeMenu = repeatModeItem.getSubMenu();
             if (repeatModeMenu != null)
             {
                  RepeatMode mode = getRepeatMode();
                  int modeItemId;
                  switch (mode)
                  {
                      case OFF:
                          modeItemId = R.id.repeat_mode_off;
                          break;
          
                      case ONE_TRACK:
                          modeItemId = R.id.repeat_mode_single;
                          break;
          
                      case ALL_TRACKS:
                          modeItemId = R.id.repeat_mode_all;
                          break;
          
                      default:
                          modeItemId = R.id.repeat_mode_off;
                          break;
                  }
                  MenuItem checkedItem = repeatModeMenu.findItem(modeItemId);
                  if (checkedItem != null)
                  {
                      checkedItem.setChecked(true);

                  }
             }
         }

         return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Only expandable playlists are refreshed on restart: EXPANDED status expands again, SAVED
     * loads the file with a one-day max age, and any other status does nothing.
     */
    @Override
    protected void onRestart()
    {
        super.onRestart();
        if (playlistExpandable == true)
        {
            ActivityTracker.activityRestarted();

            PlaylistStatus status = Audio69927_PlaylistManager.readStatus(this);
             if (status == PlaylistStatus.EXPANDED)
            {
                // The playlist was expanded, expand it again
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED)
            {
                // The playlist was saved, load it
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);

        // Kept until onResume applies it to the list.
        savedListState = savedInstanceState.getParcelable("listState");
    }

    /**
     * Applies the saved list state once, then drops it so a later resume keeps the current scroll.
     */
    @Override
    protected void onResume()
    {
        super.onResume();

        if (savedListState != null)
        {
            this.getListView().onRestoreInstanceState(savedListState);
            savedListState = null;
        }

        ActivityTracker.activityResumed(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance()
    {
        // Invoked when the configuration changes
        retainingConfiguration = true;

        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves the list state and every field onCreate restores. The dialog's scroll offset is
     * written only while track info is shown; otherwise onCreate reads 0.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
        savedListState = getListView().onSaveInstanceState();
        savedInstanceState.putParcelable("listState", savedListState);

        if (pendingTrackItem != null)
        {
            savedInstanceState.putParcelable("GettingTrackInfo", pendingTrackItem);
        }
        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo == true && trackInfoView != null)
        {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null)
            {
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

    /**
     * Binds once to AudioService with the START action and registers each receiver only if it is
     * not yet registered, then refreshes the seek bar from whatever service state exists.
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        ActivityTracker.activityStarted(this);

        ActivityHelper.updateActionBar(getSupportActionBar(), themeIndex);

        playerType = PodcastPreferences.getPlayerType(this);

        if (serviceBound == false && serviceBindRequested == false)
        {
            serviceBindRequested = true;

            // Bind to the service
            Intent intent = new Intent("com.sampledev.rokya_chamila.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.sampledev.rokya_chamila.extra.PLAYER_TYPE", 0);
            // serviceBindRequested was set first, so another onStart or playTrack before the
            // connection does not bind again.
            bindService(intent, serviceConnection, BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.sampledev.rokya_chamila.broadcast.STATE_CHANGED");
            filter.addAction("com.sampledev.rokya_chamila.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.sampledev.rokya_chamila.broadcast.POSITION_CHANGED");
            filter.addAction("com.sampledev.rokya_chamila.broadcast.TRACK_CHANGED");
            filter.addAction("com.sampledev.rokya_chamila.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio69927$AudioServiceReceiver(this);
            if (audioServiceReceiver != null)
            {
                this.registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (setRingtoneReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.sampledev.rokya_chamila.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.sampledev.rokya_chamila.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Audio69927$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null)
            {
                this.registerReceiver(setRingtoneReceiver, filter);
            }
        }

        // Listen for notifications from the playlist manager
        if (playlistReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.sampledev.rokya_chamila.Audio69927.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.sampledev.rokya_chamila.Audio69927.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.sampledev.rokya_chamila.Audio69927.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.sampledev.rokya_chamila.Audio69927.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.sampledev.rokya_chamila.Audio69927.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Audio69927$PlaylistManagerReceiver(this);
            if (playlistReceiver != null)
            {
                this.registerReceiver(playlistReceiver, filter);
            }
        }

        refreshSeekBar();
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding, cancels the
     * cache refresh, unbinds if a bind was made or requested, and unregisters each receiver. The
     * cached title view and seek bar are dropped so the next start looks them up again, and the
     * progress indicator is hidden.
     */
    @Override
    protected void onStop()
    {
        super.onStop();
        if (playlistExpandable == true && Audio69927_PlaylistManager.isSavingOrExpanding(this) == false)
        {
            savePlaylistToFile();
        }

        if (cacheRefreshTask != null)
        {
            cacheRefreshTask.cancel(true);
            cacheRefreshTask = null;
        }

        if (serviceBound == true || serviceBindRequested == true)
        {
            this.unbindService(serviceConnection);
            serviceBound = false;
            serviceBindRequested = false;
        }
        if (audioServiceReceiver != null)
        {
            this.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (setRingtoneReceiver != null)
        {
            this.unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

        if (playlistReceiver != null)
        {
            this.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        
        trackTitleView = null;
        seekBar = null;
        this.hideProgressIndicator();

        ActivityTracker.activityStopped(this);
    }
    
    Audio69927_PlaylistManager pendingLoader;
    /**
     * Created with dialog 2 and filled by onPrepareDialog; onSaveInstanceState reads the scroll
     * offset from it.
     */
    private View trackInfoView;
    /**
     * Cancelled and dropped in onStop.
     */
    private Audio69927CacheRefreshTask cacheRefreshTask;

    /**
     * Passed to bindService in onStart and playTrack, and to unbindService in onStop.
     */
    private ServiceConnection serviceConnection = new Audio69927PlayerServiceConnection(this);
    
    @Override
    protected void onUserLeaveHint()
    {
    }
    
    /**
     * -1 until onCreate reads the display rotation.
     */
    private int displayRotation = -1;
 }
