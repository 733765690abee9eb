package com.ZenvaVex.rokya_chamila;

/**
 * The tags of one track. A tag that is missing reads as "".
 */
final class StreamInfo
{
    private static final StreamInfo EMPTY = new StreamInfo(null, null, null, null, null, null);

    private final String title;
    private final String artist;
    private final String album;
    private final String year;
    private final String duration;
    private final String genre;

    StreamInfo(String title, String artist, String album, String year, String duration, String genre)
    {
        this.title = title != null ? title : "";
        this.artist = artist != null ? artist : "";
        this.album = album != null ? album : "";
        this.year = year != null ? year : "";
        this.duration = duration != null ? duration : "";
        this.genre = genre != null ? genre : "";
    }

    /**
     * The shared instance for "no tags could be read".
     */
    static StreamInfo empty()
    {
        return EMPTY;
    }

    String getTitle()
    {
        return title;
    }

    String getArtist()
    {
        return artist;
    }

    String getAlbum()
    {
        return album;
    }

    String getYear()
    {
        return year;
    }

    /**
     * The length in milliseconds, as the tag gives it.
     */
    String getDuration()
    {
        return duration;
    }

    String getGenre()
    {
        return genre;
    }
}
