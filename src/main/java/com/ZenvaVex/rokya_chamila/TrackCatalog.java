package com.ZenvaVex.rokya_chamila;

/** The catalog a TrackRecord belongs to (TrackRecord.owner). */
final class TrackCatalog {
}
