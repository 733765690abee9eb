package com.ZenvaVex.rokya_chamila;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * An ad network. When one is used as a fallback, it reports to its listener: showNextFallback
 * when its ad fails, resetFallbackIndex when one is shown.
 */
public abstract class AdNetwork
{
    AdFallbackListener listener;

    boolean isFallback;

    /**
     * Shows a full-screen ad; false when there is none.
     */
    public abstract boolean show(Activity activity);

    /**
     * Shows a banner ad in the group and reports the outcome to the callback; false when there is
     * none.
     */
    public abstract boolean showInGroup(Activity activity, ViewGroup viewgroup, AdCallback callback);

    protected abstract boolean isReady();

    /**
     * Shows an ad inside the view, which is the network's container (getContainerId).
     */
    protected abstract boolean showInView(Activity activity, View view);

    /**
     * The id of the view an ad goes into; 0 for none.
     */
    protected abstract int getContainerId();

    /**
     * The layout the network's ad view comes from; 0 for none.
     */
    protected abstract int getLayoutId();

    /**
     * Lifecycle events of the screen showing the ads; a network that needs none ignores them.
     */
    void onActivityCreate(Activity activity)
    {
    }

    void onActivityStart(Activity activity)
    {
    }

    void onActivityResume(Activity activity)
    {
    }
}
