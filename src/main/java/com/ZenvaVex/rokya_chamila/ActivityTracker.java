package com.ZenvaVex.rokya_chamila;

import android.app.Activity;

/**
 * The screens report their lifecycle here. Create, start and resume are handed on to the ad
 * networks (AdFallbackManager); the networks take no other event, so the others end here.
 */
final class ActivityTracker
{
    static void activityCreated(Activity activity)
    {
        AdFallbackManager.notifyCreate(activity);
    }

    static void activityStarted(Activity activity)
    {
        AdFallbackManager.notifyStart(activity);
    }

    static void activityResumed(Activity activity)
    {
        AdFallbackManager.notifyResume(activity);
    }

    static void activityPaused(Activity activity)
    {
    }

    static void activityStopped(Activity activity)
    {
    }

    static void activityDestroyed(Activity activity)
    {
    }

    static void activityRestarted()
    {
    }

    static void backPressed(Activity activity)
    {
    }
}
