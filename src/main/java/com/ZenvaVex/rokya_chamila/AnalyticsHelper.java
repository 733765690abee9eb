package com.ZenvaVex.rokya_chamila;

import android.app.Activity;

/**
 * The start-up call every screen makes once it is created.
 */
final class AnalyticsHelper
{
    /**
     * Starts analytics.
     */
    static void setup(Activity activity)
    {
        Analytics.init();
    }
}
