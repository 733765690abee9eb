/*
 * Wraps one activity start as a Runnable so it can be posted or queued; each run starts the
 * captured intent from the captured activity.
 */
package com.ZenvaVex.rokya_chamila;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts an intent from an activity.
 */
final class StartActivityTask implements Runnable
{
    private final Activity activity;
    private final Intent intent;

    StartActivityTask(Activity activity, Intent intent)
    {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public void run()
    {
        activity.startActivity(intent);
    }
}
