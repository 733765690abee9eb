package com.ZenvaVex.rokya_chamila;

/**
 * A running track-info lookup. The screens keep one so they can cancel it; an AsyncTask's own
 * cancel(boolean) fulfils this.
 */
interface TrackInfoTask
{
    boolean cancel(boolean mayInterruptIfRunning);
}
