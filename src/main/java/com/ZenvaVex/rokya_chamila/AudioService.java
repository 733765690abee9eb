package com.ZenvaVex.rokya_chamila;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.IBinder;

import java.io.IOException;

/**
 * The playback service. The screens bind to it (BIND_AUTO_CREATE, any action), hand it their
 * playlist and then start it with the play, pause, stop, previous and next actions. It plays the
 * playlist's items with a MediaPlayer: bundled tracks from the assets, under the playlist's
 * folder, and any other item from its URI. Each change is broadcast to the screens' receivers.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
	static final String ACTION_PLAY = "com.sampledev.rokya_chamila.audio.action.PLAY";
	static final String ACTION_PAUSE = "com.sampledev.rokya_chamila.audio.action.PAUSE";
	static final String ACTION_STOP = "com.sampledev.rokya_chamila.audio.action.STOP";
	static final String ACTION_PREVIOUS = "com.sampledev.rokya_chamila.audio.action.PREVIOUS";
	static final String ACTION_NEXT = "com.sampledev.rokya_chamila.audio.action.NEXT";

	static final String EXTRA_PLAYER_TYPE = "com.sampledev.rokya_chamila.extra.PLAYER_TYPE";
	static final String EXTRA_TRACK_INDEX = "com.sampledev.rokya_chamila.extra.TRACK_INDEX";
	static final String EXTRA_STATE = "com.sampledev.rokya_chamila.extra.STATE";
	static final String EXTRA_SEEK_POSITION = "com.sampledev.rokya_chamila.extra.SEEK_POSITION";
	static final String EXTRA_NOW_PLAYING_TEXT = "com.sampledev.rokya_chamila.extra.NOW_PLAYING_TEXT";
	static final String EXTRA_ERROR_MESSAGE = "com.sampledev.rokya_chamila.extra.ERROR_MESSAGE";

	static final String BROADCAST_STATE_CHANGED = "com.sampledev.rokya_chamila.broadcast.STATE_CHANGED";
	static final String BROADCAST_POSITION_CHANGED = "com.sampledev.rokya_chamila.broadcast.POSITION_CHANGED";
	static final String BROADCAST_NOW_PLAYING_TEXT_CHANGED = "com.sampledev.rokya_chamila.broadcast.NOW_PLAYING_TEXT_CHANGED";
	static final String BROADCAST_TRACK_CHANGED = "com.sampledev.rokya_chamila.broadcast.TRACK_CHANGED";
	static final String BROADCAST_ERROR = "com.sampledev.rokya_chamila.broadcast.ERROR";

	private MediaPlayer mediaPlayer;
	private Playlist playlist;
	private AudioItem currentItem;
	private PlayerState state = PlayerState.Stopped;
	private String nowPlayingText;
	private int playerType;
	private boolean streaming;
	// A play request for the paused current track continues it; setResumeEnabled(false) makes the
	// next play request start the track again.
	private boolean resumeEnabled = true;
	// Set when a play request came before any playlist was handed over.
	private boolean startPending;

	@Override
	public IBinder onBind(Intent intent) {
		return new ServiceBinder(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, playerType);
			if (ACTION_PLAY.equals(action)) {
				play(intent.getIntExtra(EXTRA_TRACK_INDEX, -1));
			} else if (ACTION_PAUSE.equals(action)) {
				pause();
			} else if (ACTION_STOP.equals(action)) {
				stop();
			} else if (ACTION_PREVIOUS.equals(action)) {
				previous();
			} else if (ACTION_NEXT.equals(action)) {
				next();
			}
			// START only keeps the service running
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		releasePlayer();
		super.onDestroy();
	}

	public String getPlayAction() {
		return ACTION_PLAY;
	}

	public String getPauseAction() {
		return ACTION_PAUSE;
	}

	public String getStopAction() {
		return ACTION_STOP;
	}

	public String getPreviousAction() {
		return ACTION_PREVIOUS;
	}

	public String getNextAction() {
		return ACTION_NEXT;
	}

	public Playlist getPlaylist() {
		return playlist;
	}

	public void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
	}

	/**
	 * Takes over the playlist just handed in: it gets the live player state, so its rows show
	 * what is playing.
	 */
	public void applyPlaylist() {
		if (playlist != null)
			playlist.setPlayerState(state);
	}

	public void setResumeEnabled(boolean resumeEnabled) {
		this.resumeEnabled = resumeEnabled;
	}

	public PlayerState getPlayerState() {
		return state;
	}

	public String getNowPlayingText() {
		return nowPlayingText != null ? nowPlayingText : getString(R.string.no_track);
	}

	public AudioItem getCurrentItem() {
		return currentItem;
	}

	/** True while a track is loaded, playing or paused. */
	public boolean isPrepared() {
		return state == PlayerState.Playing || state == PlayerState.Paused;
	}

	public boolean isPlaying() {
		return state == PlayerState.Playing;
	}

	public boolean isPaused() {
		return state == PlayerState.Paused;
	}

	public boolean isStopped() {
		return state == PlayerState.Stopped;
	}

	public boolean isStartPending() {
		return startPending;
	}

	/** True when the current track comes from the network rather than the assets or a file. */
	public boolean isStreaming() {
		return streaming;
	}

	/** The position in milliseconds, or -1 when no track is loaded. */
	public int getPosition() {
		return isPrepared() ? mediaPlayer.getCurrentPosition() : -1;
	}

	/** The duration in milliseconds, or -1 when no track is loaded. */
	public int getDuration() {
		return isPrepared() ? mediaPlayer.getDuration() : -1;
	}

	public void seekTo(int position) {
		if (isPrepared()) {
			mediaPlayer.seekTo(position);
			Intent intent = new Intent(BROADCAST_POSITION_CHANGED);
			intent.putExtra(EXTRA_SEEK_POSITION, position);
			broadcast(intent);
		}
	}

	public RepeatMode getRepeatMode() {
		return playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
	}

	public void setRepeatMode(RepeatMode repeatMode) {
		if (playlist != null)
			playlist.setRepeatMode(repeatMode);
	}

	public PlayMode getPlayMode() {
		return playlist != null ? playlist.getPlayMode() : PlayMode.SEQUENTIAL;
	}

	/** Gives the service's playlist the screen's shuffle mode. */
	public void setPlayMode(PlayMode playMode) {
		if (playlist != null)
			playlist.setPlayMode(playMode);
	}

	/**
	 * Plays the playlist's track at index (-1: its current track, else the first). The paused
	 * current track continues where it was, unless setResumeEnabled(false) came first.
	 */
	private void play(int index) {
		if (playlist == null || playlist.size() == 0) {
			startPending = true;
			return;
		}
		startPending = false;
		if (index == -1)
			index = playlist.getCurrentIndex();
		if (!playlist.isValidIndex(index))
			index = 0;
		if (resumeEnabled && state == PlayerState.Paused && AudioItem.isSame(playlist.getItem(index), currentItem)) {
			playlist.setCurrentIndex(index);
			mediaPlayer.start();
			setState(PlayerState.Playing);
		} else {
			playTrack(index);
		}
		resumeEnabled = true;
	}

	private void pause() {
		if (state == PlayerState.Playing) {
			mediaPlayer.pause();
			setState(PlayerState.Paused);
		}
		resumeEnabled = true;
	}

	private void stop() {
		releasePlayer();
		setState(PlayerState.Stopped);
		stopSelf();
	}

	private void previous() {
		if (playlist != null && playlist.size() > 0) {
			if (playlist.moveToPrevious())
				playTrack(playlist.getCurrentIndex());
		}
	}

	private void next() {
		if (playlist != null && playlist.size() > 0)
			advance(AdvanceReason.MANUAL);
	}

	/** Moves the playlist on under its repeat and shuffle modes; past the end playback stops. */
	private void advance(AdvanceReason reason) {
		if (playlist.moveToNext(reason))
			playTrack(playlist.getCurrentIndex());
		else
			stop();
	}

	/** Loads the track at index into a new MediaPlayer and starts it once prepared. */
	private void playTrack(int index) {
		releasePlayer();
		playlist.setCurrentIndex(index);
		currentItem = playlist.getItem(index);
		broadcast(new Intent(BROADCAST_TRACK_CHANGED));
		nowPlayingText = currentItem.getTitle();
		Intent textIntent = new Intent(BROADCAST_NOW_PLAYING_TEXT_CHANGED);
		textIntent.putExtra(EXTRA_NOW_PLAYING_TEXT, nowPlayingText);
		broadcast(textIntent);
		setState(PlayerState.Preparing);

		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnErrorListener(this);
		try {
			if (currentItem.isAsset()) {
				String folder = playlist.getFolder();
				String path = folder == null || folder.length() == 0 ? currentItem.getUri() : folder + "/" + currentItem.getUri();
				AssetFileDescriptor afd = getAssets().openFd(path);
				mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				afd.close();
				streaming = false;
			} else {
				Uri uri = Uri.parse(currentItem.getUri());
				mediaPlayer.setDataSource(this, uri);
				streaming = !"file".equals(uri.getScheme()) && !"content".equals(uri.getScheme());
			}
			mediaPlayer.prepareAsync();
		} catch (IOException e) {
			fail(e.toString());
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.start();
		setState(PlayerState.Playing);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		advance(AdvanceReason.COMPLETED);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		fail("MediaPlayer error " + what + " (" + extra + ")");
		return true;
	}

	/** Drops the player and ends in Stopped, then reports the error (the screens' Stopped clears the title). */
	private void fail(String message) {
		releasePlayer();
		setState(PlayerState.Stopped);
		Intent intent = new Intent(BROADCAST_ERROR);
		intent.putExtra(EXTRA_ERROR_MESSAGE, message);
		broadcast(intent);
	}

	private void releasePlayer() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	private void setState(PlayerState state) {
		this.state = state;
		if (playlist != null)
			playlist.setPlayerState(state);
		Intent intent = new Intent(BROADCAST_STATE_CHANGED);
		intent.putExtra(EXTRA_STATE, state.name());
		intent.putExtra(EXTRA_PLAYER_TYPE, playerType);
		broadcast(intent);
	}

	/** The broadcasts stay inside the app. */
	private void broadcast(Intent intent) {
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
	}
}
