package com.ZenvaVex.rokya_chamila;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A playlist file: JSON in the app's private files, carrying the time it was saved
 * ("timestamp", epoch milliseconds) and the playlist. The managers read it with
 * new PlaylistStorage() + read() + getPlaylist(), and write it with new PlaylistStorage(playlist)
 * + write(). Setting state to CANCELLED stops a read or write under way.
 */
public class PlaylistStorage {
	volatile TaskState state = TaskState.PENDING;
	// the save time of the file read, or of the file written
	long timestamp;
	private Playlist playlist;
	private JSONObject json;

	public PlaylistStorage() {
	}

	public PlaylistStorage(Playlist playlist) {
		this.playlist = playlist;
	}

	/**
	 * Reads the file. Throws FileNotFoundException when it does not exist and IOException when it
	 * cannot be read or parsed; returns early, with isCancelled() true, once cancelled.
	 */
	public void read(Context context, String fileName) throws IOException {
		if (state == TaskState.CANCELLED)
			return;
		state = TaskState.RUNNING;
		InputStream in = context.openFileInput(fileName);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[4096];
			int count;
			while ((count = in.read(buffer)) != -1) {
				if (state == TaskState.CANCELLED)
					return;
				bytes.write(buffer, 0, count);
			}
		} finally {
			in.close();
		}
		try {
			json = new JSONObject(bytes.toString("UTF-8"));
			timestamp = json.getLong("timestamp");
		} catch (JSONException e) {
			state = TaskState.FAILED;
			throw new IOException("Unreadable playlist file " + fileName, e);
		}
		if (state != TaskState.CANCELLED)
			state = TaskState.FINISHED;
	}

	/** The playlist of the file read; throws IOException when its content is not a playlist. */
	public Playlist getPlaylist(Context context) throws IOException {
		if (playlist == null && json != null) {
			try {
				List<AudioItem> items = new ArrayList<AudioItem>();
				JSONArray tracks = json.getJSONArray("tracks");
				for (int i = 0; i < tracks.length(); i++) {
					JSONObject track = tracks.getJSONObject(i);
					items.add(new AudioItem(track.optString("uri", null), track.optString("title", null),
							track.optString("description", null), AudioItemType.valueOf(track.getString("type"))));
				}
				String source = json.optString("source", null);
				playlist = new Playlist(json.optString("id", null), json.optString("title", null),
						json.optString("description", null), json.optString("owner", null),
						(source == null) ? null : PlaylistSource.valueOf(source), items);
			} catch (JSONException e) {
				throw new IOException("Not a playlist file", e);
			} catch (IllegalArgumentException e) {
				throw new IOException("Not a playlist file", e);
			}
		}
		return playlist;
	}

	/** Writes the playlist with the current time into the app's private file. */
	public void write(Context context, String fileName) throws IOException {
		if (state == TaskState.CANCELLED)
			return;
		state = TaskState.RUNNING;
		timestamp = System.currentTimeMillis();
		String text;
		try {
			JSONObject file = new JSONObject();
			file.put("timestamp", timestamp);
			file.put("id", playlist.getId());
			file.put("title", playlist.getTitle());
			file.put("description", playlist.getDescription());
			file.put("owner", playlist.getOwner());
			if (playlist.getSource() != null)
				file.put("source", playlist.getSource().name());
			JSONArray tracks = new JSONArray();
			for (int i = 0; i < playlist.size(); i++) {
				AudioItem item = playlist.getItem(i);
				JSONObject track = new JSONObject();
				track.put("uri", item.getUri());
				track.put("title", item.getTitle());
				track.put("description", item.getDescription());
				track.put("type", item.getType().name());
				tracks.put(track);
			}
			file.put("tracks", tracks);
			text = file.toString();
		} catch (JSONException e) {
			state = TaskState.FAILED;
			throw new IOException("Playlist cannot be written", e);
		}
		OutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
		try {
			out.write(text.getBytes("UTF-8"));
		} finally {
			out.close();
		}
		state = TaskState.FINISHED;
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

	public boolean isFailed() {
		return state == TaskState.FAILED;
	}
}
