package com.ZenvaVex.rokya_chamila;

/**
 * Receives the tags read from a track, on the main thread.
 */
interface TrackInfoListener
{
    void onTrackInfoReady(StreamInfo info);
}
