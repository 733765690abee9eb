package com.ZenvaVex.rokya_chamila;

/**
 * A track-info lookup that runs in the background.
 */
interface BackgroundTask extends TrackInfoTask
{
}
