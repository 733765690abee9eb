/*
 * Chainable holder for a track's six tags: each setter stores its value and returns the same
 * builder. build hands them to StreamInfo, which turns any tag left unset (null) into "".
 */
package com.ZenvaVex.rokya_chamila;

/**
 * Collects the tags of a track into a StreamInfo.
 */
final class StreamInfoBuilder
{
    private String title;
    private String artist;
    private String album;
    private String year;
    private String duration;
    private String genre;

    StreamInfoBuilder setTitle(String title)
    {
        this.title = title;
        return this;
    }

    StreamInfoBuilder setArtist(String artist)
    {
        this.artist = artist;
        return this;
    }

    StreamInfoBuilder setAlbum(String album)
    {
        this.album = album;
        return this;
    }

    StreamInfoBuilder setYear(String year)
    {
        this.year = year;
        return this;
    }

    StreamInfoBuilder setDuration(String duration)
    {
        this.duration = duration;
        return this;
    }

    StreamInfoBuilder setGenre(String genre)
    {
        this.genre = genre;
        return this;
    }

    /**
     * Each call makes a new StreamInfo from the current fields, so later setter calls do not
     * change an instance already built.
     */
    StreamInfo build()
    {
        return new StreamInfo(title, artist, album, year, duration, genre);
    }
}
