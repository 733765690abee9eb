/*
 * Keeps the cache index as a HashMap from uri key to CacheItem, guarded by this object's monitor.
 * Setters create entries on demand, while lookups of unknown keys return a detached empty item.
 * setState and setProgress call the listener after releasing the lock. The index file and the
 * Parcel use the same field order, so each reader must mirror its writer.
 */
package com.ZenvaVex.rokya_chamila;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/**
 * The AudioCacheStore kept in memory by AudioCacheService. It travels to AudioCacheSaver and back
 * from AudioCacheLoader as a Parcelable; the listener is not carried. The methods are
 * synchronized because the cache tasks call them from their worker threads.
 */
public class AudioCacheMap implements AudioCacheStore, Parcelable {
	/**
	 * Shared empty instance; no listener is ever attached to it.
	 */
	public static final AudioCacheMap EMPTY = new AudioCacheMap();

	/**
	 * read() rejects any stream whose first int differs from this, so a change to the field layout
	 * in write() needs a new value here.
	 */
	private static final int FILE_VERSION = 1;

	private final HashMap<String, CacheItem> items = new HashMap<String, CacheItem>();
	private AudioCacheListener listener;

	public AudioCacheMap() {
	}

	@Override
	public synchronized void setListener(AudioCacheListener listener) {
		this.listener = listener;
	}

	@Override
	public String getCacheDirectory() {
		return CachePreferences.getCacheDirectory();
	}

	@Override
	public synchronized CacheItem getItem(String key) {
		CacheItem item = items.get(key);
		// The fresh item is not stored, so changing its fields adds no entry and hasItem stays
		// false.
		return item != null ? item : CacheItem.empty();
	}

	@Override
	public synchronized boolean isCached(String uri) {
		CacheItem item = items.get(uri);
		// False both for an unknown key and for an entry whose file is not marked as existing.
		return item != null && item.exists;
	}

	@Override
	public synchronized void setExists(String key, boolean exists) {
		item(key).exists = exists;
	}

	@Override
	public synchronized CacheState getState(String key) {
		return getItem(key).state;
	}

	/**
	 * The MD5 of the uri in hex, followed by the extension of the uri's last path segment, so
	 * that two uris never share a file.
	 */
	@Override
	public String createFilename(String key) {
		String name;
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// Each of the 16 MD5 bytes becomes two hex digits, giving a 32-character name;
				// masking with 0xff prints -1 as "ff" instead of a sign-extended value.
				hex.append(String.format("%02x", b & 0xff));
			}
			name = hex.toString();
		}
		catch (NoSuchAlgorithmException e) {
			// This fallback is at most 8 hex digits, so distinct keys can share a name here.
			name = Integer.toHexString(key.hashCode());
		}
		catch (IOException e) {
			name = Integer.toHexString(key.hashCode());
		}
		String segment = Uri.parse(key).getLastPathSegment();
		if (segment != null) {
			int dot = segment.lastIndexOf('.');
			// For "song.mp3" the dot is at 4 and 8 - 4 = 4, so ".mp3" is appended; a segment with
			// no dot, or an extension over six characters including the dot, adds nothing.
			if (dot >= 0 && segment.length() - dot <= 6) {
				name += segment.substring(dot);
			}
		}
		return name;
	}

	/**
	 * The absolute path of the entry's file, or "" while the entry has no filename.
	 */
	@Override
	public synchronized String getFilePath(String key) {
		String filename = getItem(key).filename;
		if (filename == null || filename.length() == 0) {
			return "";
		}
		return new File(getCacheDirectory(), filename).getAbsolutePath();
	}

	@Override
	public synchronized String getFilename(String key) {
		return getItem(key).filename;
	}

	@Override
	public synchronized void setFilename(String key, String filename) {
		item(key).filename = filename != null ? filename : "";
	}

	@Override
	public void setState(String key, CacheState state) {
		AudioCacheListener l;
		// The listener is read under the lock but called outside it, so its broadcast does not run
		// while this monitor is held.
		synchronized (this) {
			item(key).state = state;
			l = listener;
		}
		if (l != null) {
			l.onStateChanged(key, state);
		}
	}

	@Override
	public synchronized void setError(String key, int error) {
		item(key).error = error;
	}

	@Override
	public void setProgress(String key, int progress, CacheState state) {
		synchronized (this) {
			item(key).progress = progress;
		}
		// Progress is stored before setState notifies, so the listener already sees the new value.
		setState(key, state);
	}

	@Override
	public synchronized void setResumePosition(String key, int position) {
		item(key).position = position;
	}

	@Override
	public synchronized boolean hasItem(String key) {
		return items.containsKey(key);
	}

	/**
	 * Callers hold the lock; read() also uses it, on a map no other thread has yet.
	 */
	private CacheItem item(String key) {
		CacheItem item = items.get(key);
		if (item == null) {
			item = new CacheItem();
			items.put(key, item);
		}
		return item;
	}

	/**
	 * The cache index file written by AudioCacheSaver: a version, the entry count, then per entry
	 * the key and its fields.
	 */
	synchronized void write(DataOutputStream out) throws IOException {
		out.writeInt(FILE_VERSION);
		// The count comes first because read() loops exactly that many times; a count of zero or
		// less yields an empty map.
		out.writeInt(items.size());
		for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
			CacheItem item = entry.getValue();
			out.writeUTF(entry.getKey());
			out.writeUTF(item.state.name());
			out.writeBoolean(item.exists);
			out.writeUTF(item.filename);
			out.writeInt(item.error);
			out.writeInt(item.progress);
			out.writeInt(item.position);
		}
	}

	static AudioCacheMap read(DataInputStream in) throws IOException {
		if (in.readInt() != FILE_VERSION) {
			throw new IOException("unknown cache file version");
		}
		AudioCacheMap map = new AudioCacheMap();
		for (int count = in.readInt(); count > 0; count--) {
			CacheItem item = map.item(in.readUTF());
			try {
				item.state = CacheState.valueOf(in.readUTF());
			}
			catch (IllegalArgumentException e) {
				// An unknown state name is turned into an IOException, so callers handle a single
				// failure type.
				throw new IOException("unknown cache state");
			}
			item.exists = in.readBoolean();
			item.filename = in.readUTF();
			item.error = in.readInt();
			item.progress = in.readInt();
			item.position = in.readInt();
		}
		return map;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public synchronized void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(items.size());
		for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
			CacheItem item = entry.getValue();
			dest.writeString(entry.getKey());
			dest.writeString(item.state.name());
			// Parcel has no boolean writer, so 1 or 0 is written and createFromParcel treats any
			// nonzero value as true.
			dest.writeInt(item.exists ? 1 : 0);
			dest.writeString(item.filename);
			dest.writeInt(item.error);
			dest.writeInt(item.progress);
			dest.writeInt(item.position);
		}
	}

	public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
		@Override
		public AudioCacheMap createFromParcel(Parcel source) {
			AudioCacheMap map = new AudioCacheMap();
			for (int count = source.readInt(); count > 0; count--) {
				CacheItem item = map.item(source.readString());
				// These reads must follow writeToParcel's order exactly, or every later field is
				// misread.
				item.state = CacheState.valueOf(source.readString());
				item.exists = source.readInt() != 0;
				item.filename = source.readString();
				item.error = source.readInt();
				item.progress = source.readInt();
				item.position = source.readInt();
			}
			return map;
		}

		@Override
		public AudioCacheMap[] newArray(int size) {
			return new AudioCacheMap[size];
		}
	};
}
