package com.ZenvaVex.rokya_chamila;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist. The uri is the asset file name (inside the playlist's folder) for an
 * ASSET track and the web address otherwise; it is also the track's key for the cache service.
 */
public class AudioItem implements Parcelable {
	private static final AudioItem EMPTY = new AudioItem("", "", "", AudioItemType.ASSET);

	private final String uri;
	private final String title;
	private final String description;
	private final AudioItemType type;
	private String artist;
	private String album;
	private String year;
	private String genre;

	AudioItem(String uri, String title, String description, AudioItemType type) {
		this.uri = uri;
		this.title = title;
		this.description = description;
		this.type = type;
	}

	/** The shared "no item" instance. */
	public static AudioItem empty() {
		return EMPTY;
	}

	/** True when both items are present and name the same track. */
	public static boolean isSame(AudioItem first, AudioItem second) {
		return first != null && second != null && first.type == second.type
				&& (first.uri == null ? second.uri == null : first.uri.equals(second.uri));
	}

	public String getUri() {
		return uri;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getArtist() {
		return artist;
	}

	public String getAlbum() {
		return album;
	}

	public String getYear() {
		return year;
	}

	public String getGenre() {
		return genre;
	}

	public AudioItemType getType() {
		return type;
	}

	public PlayerType getPlayerType() {
		return type.isLive() ? PlayerType.STREAM : PlayerType.FILE;
	}

	public boolean isAsset() {
		return type == AudioItemType.ASSET;
	}

	/** True for a track that can be downloaded into the cache. */
	public boolean isRemote() {
		return type == AudioItemType.REMOTE;
	}

	/** True when the uri is a web address, which is appended to shared text. */
	public boolean isLink() {
		return type == AudioItemType.REMOTE || type == AudioItemType.STREAM;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(uri);
		out.writeString(title);
		out.writeString(description);
		out.writeString(type.name());
		out.writeString(artist);
		out.writeString(album);
		out.writeString(year);
		out.writeString(genre);
	}

	public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
		@Override
		public AudioItem createFromParcel(Parcel in) {
			AudioItem item = new AudioItem(in.readString(), in.readString(), in.readString(), AudioItemType.valueOf(in.readString()));
			item.artist = in.readString();
			item.album = in.readString();
			item.year = in.readString();
			item.genre = in.readString();
			return item;
		}

		@Override
		public AudioItem[] newArray(int size) {
			return new AudioItem[size];
		}
	};
}
