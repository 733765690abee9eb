package com.ZenvaVex.rokya_chamila;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * A screen's list of tracks with its play position, play/repeat modes and player state. Built by
 * PlaylistBuilder, saved and read by PlaylistStorage.
 */
public class Playlist {
	private static Random random;

	private final String id;
	private final String title;
	private final String description;
	private final String owner;
	private final PlaylistSource source;
	private final List<AudioItem> items;
	private int currentIndex = -1;
	private PlayMode playMode = PlayMode.SEQUENTIAL;
	private RepeatMode repeatMode = RepeatMode.OFF;
	private PlayerState playerState = PlayerState.Stopped;
	// the shuffled play order (playlist indexes), or null while the order is sequential
	private int[] order;

	Playlist(String id, String title, String description, String owner, PlaylistSource source, List<AudioItem> items) {
		this.id = id;
		this.title = title;
		this.description = description;
		this.owner = owner;
		this.source = source;
		this.items = new ArrayList<AudioItem>(items);
	}

	/** Makes sure the random source used for shuffling exists. */
	public static void initialize() {
		if (random == null)
			random = new Random();
	}

	/**
	 * True when the track arrays hold an entry of type PLAYLIST, which the playlist manager must
	 * expand (load or expand in the background) instead of building the list at once.
	 */
	public static boolean isExpandable(Context context, int typesArrayRes, int filesArrayRes) {
		Resources resources = context.getResources();
		String[] types = resources.getStringArray(typesArrayRes);
		String[] files = resources.getStringArray(filesArrayRes);
		for (int i = 0; i < types.length && i < files.length; i++) {
			if (AudioItemType.valueOf(types[i].trim()) == AudioItemType.PLAYLIST)
				return true;
		}
		return false;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	/** The class name of the screen that owns this playlist. */
	public String getOwner() {
		return owner;
	}

	public PlaylistSource getSource() {
		return source;
	}

	/**
	 * The asset folder of the tracks: the part of the id before its last '/' (the id
	 * "Audio69925/playlist_1" gives "Audio69925"), or "" when the id has none.
	 */
	public String getFolder() {
		int slash = (id == null) ? -1 : id.lastIndexOf('/');
		return (slash < 0) ? "" : id.substring(0, slash);
	}

	/** True when the other playlist is a copy of this one (the same id). */
	public boolean matches(Playlist other) {
		return other != null && id != null && id.equals(other.id);
	}

	/** True when the other playlist is this very object. */
	public boolean sameAs(Playlist other) {
		return this == other;
	}

	/** True when the other playlist plays its tracks in the same order as this one. */
	public boolean hasSameOrder(Playlist other) {
		return other != null && other.items.size() == items.size()
				&& java.util.Arrays.equals(order, other.order);
	}

	public int size() {
		return items.size();
	}

	public boolean isValidIndex(int index) {
		return index >= 0 && index < items.size();
	}

	public AudioItem getItem(int index) {
		return isValidIndex(index) ? items.get(index) : null;
	}

	/** The cache key of the track at the index (its uri), or null for an invalid index. */
	public String getItemKey(int index) {
		return isValidIndex(index) ? items.get(index).getUri() : null;
	}

	public int indexOf(AudioItem item) {
		for (int i = 0; i < items.size(); i++) {
			if (AudioItem.isSame(items.get(i), item))
				return i;
		}
		return -1;
	}

	public int indexOf(String uri) {
		for (int i = 0; uri != null && i < items.size(); i++) {
			if (uri.equals(items.get(i).getUri()))
				return i;
		}
		return -1;
	}

	/** -1 when no track is current. */
	public int getCurrentIndex() {
		return currentIndex;
	}

	public void setCurrentIndex(int index) {
		currentIndex = isValidIndex(index) ? index : -1;
	}

	public boolean isCurrentIndex(int index) {
		return index != -1 && index == currentIndex;
	}

	public AudioItem getCurrentItem() {
		return getItem(currentIndex);
	}

	public PlayerState getPlayerState() {
		return playerState;
	}

	public void setPlayerState(PlayerState playerState) {
		this.playerState = playerState;
	}

	public PlayMode getPlayMode() {
		return playMode;
	}

	/** Switching to SHUFFLE shuffles a list that has no shuffled order yet. */
	public void setPlayMode(PlayMode playMode) {
		this.playMode = playMode;
		if (playMode == PlayMode.SHUFFLE) {
			if (order == null || order.length != items.size())
				shuffle();
		} else {
			order = null;
		}
	}

	public RepeatMode getRepeatMode() {
		return repeatMode;
	}

	public void setRepeatMode(RepeatMode repeatMode) {
		this.repeatMode = repeatMode;
	}

	/**
	 * Makes a new random play order. The current track, if any, comes first, so the tracks not
	 * yet heard follow it.
	 */
	public void shuffle() {
		initialize();
		int[] newOrder = new int[items.size()];
		for (int i = 0; i < newOrder.length; i++)
			newOrder[i] = i;
		for (int i = newOrder.length - 1; i > 0; i--) {
			int j = random.nextInt(i + 1);
			int swap = newOrder[i];
			newOrder[i] = newOrder[j];
			newOrder[j] = swap;
		}
		for (int i = 0; isValidIndex(currentIndex) && i < newOrder.length; i++) {
			if (newOrder[i] == currentIndex) {
				newOrder[i] = newOrder[0];
				newOrder[0] = currentIndex;
				break;
			}
		}
		order = newOrder;
	}

	/**
	 * Moves to the next track in play order. At the end of the list it wraps around when repeat is
	 * ALL_TRACKS or ONE_TRACK and stays put when repeat is OFF. With ONE_TRACK, an advance that is
	 * not MANUAL stays on the current track. Returns false when there is no next track.
	 */
	public boolean moveToNext(AdvanceReason reason) {
		if (items.isEmpty())
			return false;
		if (currentIndex == -1) {
			currentIndex = trackAt(0);
			return true;
		}
		if (repeatMode == RepeatMode.ONE_TRACK && reason != AdvanceReason.MANUAL)
			return true;
		int position = positionOf(currentIndex) + 1;
		if (position >= items.size()) {
			if (repeatMode == RepeatMode.OFF)
				return false;
			position = 0;
		}
		currentIndex = trackAt(position);
		return true;
	}

	/**
	 * Moves to the previous track in play order. At the start of the list it wraps around to the
	 * last track unless repeat is OFF, where it stays put. Returns false when there is none.
	 */
	public boolean moveToPrevious() {
		if (items.isEmpty())
			return false;
		if (currentIndex == -1) {
			currentIndex = trackAt(0);
			return true;
		}
		int position = positionOf(currentIndex) - 1;
		if (position < 0) {
			if (repeatMode == RepeatMode.OFF)
				return false;
			position = items.size() - 1;
		}
		currentIndex = trackAt(position);
		return true;
	}

	// the playlist index played at a position of the play order
	private int trackAt(int position) {
		return (playMode == PlayMode.SHUFFLE && order != null && order.length == items.size()) ? order[position] : position;
	}

	// the position of a playlist index in the play order
	private int positionOf(int index) {
		for (int position = 0; position < items.size(); position++) {
			if (trackAt(position) == index)
				return position;
		}
		return -1;
	}

}
