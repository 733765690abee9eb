/*
 * A mutable track metadata record tied to a TrackCatalog. The text fields start as empty strings
 * and the track list starts as an empty ArrayList, so none of them begins as null.
 */
package com.ZenvaVex.rokya_chamila;

import java.util.ArrayList;
import java.util.List;

final class TrackRecord
{
    final TrackCatalog owner;
    String title;
    String artist;
    String album;
    String genre;
    List tracks;

    private TrackRecord(TrackCatalog catalog)
    {
        owner = catalog;
        title = "";
        artist = "";
        album = "";
        genre = "";
        tracks = new ArrayList();
    }

    TrackRecord(TrackCatalog catalog, byte marker)
    {
        this(catalog);
    }
}
