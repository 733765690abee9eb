package com.ZenvaVex.rokya_chamila;

import android.content.Context;
import android.content.res.Resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds a Playlist. The screens use it at once (new PlaylistBuilder(context) with the setters);
 * the playlist managers use it on their worker thread (new PlaylistBuilder(id, title)), where
 * cancel() may be called from the main thread while addTracks/build run. build() returns null when
 * the build was cancelled or a PLAYLIST entry could not be expanded.
 */
public class PlaylistBuilder {
	private String id;
	private String title;
	private String description;
	private String owner;
	private PlaylistSource source;
	private PlayMode playMode = PlayMode.SEQUENTIAL;
	private RepeatMode repeatMode = RepeatMode.OFF;
	private final List<AudioItem> items = new ArrayList<AudioItem>();
	private boolean failed;
	private volatile TaskState state = TaskState.PENDING;

	public PlaylistBuilder(Context context) {
	}

	public PlaylistBuilder(String id, String title) {
		this.id = id;
		this.title = title;
	}

	/** Sets the playlist's id and title. */
	public PlaylistBuilder setName(String name) {
		id = name;
		title = name;
		return this;
	}

	public PlaylistBuilder setDescription(String description) {
		this.description = description;
		return this;
	}

	/** Sets the class name of the owning screen. */
	public PlaylistBuilder setOwner(String className) {
		owner = className;
		return this;
	}

	public PlaylistBuilder setSource(PlaylistSource source) {
		this.source = source;
		return this;
	}

	public PlaylistBuilder setPlayMode(PlayMode playMode) {
		this.playMode = playMode;
		return this;
	}

	public PlaylistBuilder setRepeatMode(RepeatMode repeatMode) {
		this.repeatMode = repeatMode;
		return this;
	}

	/** Adds the tracks of the four parallel string-array resources. */
	public PlaylistBuilder setTracks(Context context, int filesRes, int titlesRes, int descriptionsRes, int typesRes) {
		Resources resources = context.getResources();
		return addTracks(resources.getStringArray(filesRes), resources.getStringArray(titlesRes),
				resources.getStringArray(descriptionsRes), resources.getStringArray(typesRes));
	}

	/**
	 * Adds one track per entry of the parallel arrays; each type is an AudioItemType name. A
	 * PLAYLIST entry is expanded: the .m3u/.pls list at its address is read and each address in it
	 * becomes a STREAM track with the entry's title and description.
	 */
	public PlaylistBuilder addTracks(String[] files, String[] titles, String[] descriptions, String[] trackTypes) {
		if (state == TaskState.PENDING)
			state = TaskState.RUNNING;
		for (int i = 0; i < files.length && state != TaskState.CANCELLED; i++) {
			AudioItemType type = AudioItemType.valueOf(trackTypes[i].trim());
			if (type == AudioItemType.PLAYLIST) {
				try {
					for (String uri : readPlaylistEntries(files[i]))
						items.add(new AudioItem(uri, titles[i], descriptions[i], AudioItemType.STREAM));
				} catch (IOException e) {
					e.printStackTrace();
					failed = true;
				}
			} else {
				items.add(new AudioItem(files[i], titles[i], descriptions[i], type));
			}
		}
		return this;
	}

	/** The playlist, or null when the build was cancelled or an entry could not be expanded. */
	public Playlist build() {
		if (state == TaskState.CANCELLED || failed) {
			if (state != TaskState.CANCELLED)
				state = TaskState.FAILED;
			return null;
		}
		state = TaskState.FINISHED;
		Playlist playlist = new Playlist(id, title, description, owner, source, items);
		playlist.setRepeatMode(repeatMode);
		playlist.setPlayMode(playMode);
		return playlist;
	}

	public void cancel() {
		state = TaskState.CANCELLED;
	}

	public boolean isPending() {
		return state == TaskState.PENDING;
	}

	public boolean isRunning() {
		return state == TaskState.RUNNING;
	}

	public boolean isCancelled() {
		return state == TaskState.CANCELLED;
	}

	// the stream addresses listed in a .m3u (one per line) or .pls (FileN=address) file
	private List<String> readPlaylistEntries(String address) throws IOException {
		List<String> entries = new ArrayList<String>();
		BufferedReader reader = new BufferedReader(new InputStreamReader(new URL(address).openStream(), "UTF-8"));
		try {
			String line;
			while ((line = reader.readLine()) != null && state != TaskState.CANCELLED) {
				line = line.trim();
				if (line.startsWith("File") && line.indexOf('=') > 0)
					entries.add(line.substring(line.indexOf('=') + 1).trim());
				else if (line.length() > 0 && !line.startsWith("#") && !line.startsWith("[") && line.indexOf('=') < 0)
					entries.add(line);
			}
		} finally {
			reader.close();
		}
		return entries;
	}
}
