package com.ZenvaVex.rokya_chamila;

import android.app.Activity;

/**
 * The start-up call every screen makes once it is created.
 */
final class ActivityHelper2
{
    private static boolean started;

    /**
     * The first screen created in the process starts analytics; later calls change nothing.
     */
    static void setup(Activity activity)
    {
        if (!started)
        {
            started = true;
            Analytics.init();
        }
    }
}
