package com.ZenvaVex.rokya_chamila;

import android.app.Activity;

/**
 * Runs a task for an activity on its UI thread; a reset drops a task that has not run yet.
 */
final class ActivityLifecycleHelper
{
    private static Runnable pendingTask;

    static void reset()
    {
        pendingTask = null;
    }

    static void run(Activity activity, final Runnable task)
    {
        pendingTask = task;
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (pendingTask == task)
                {
                    pendingTask = null;
                    task.run();
                }
            }
        });
    }
}
