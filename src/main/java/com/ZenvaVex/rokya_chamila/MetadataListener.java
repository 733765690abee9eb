package com.ZenvaVex.rokya_chamila;

/**
 * Receives a live stream's server status, on the main thread.
 */
interface MetadataListener
{
    void onMetadataResult(MetadataInfo info);
}
