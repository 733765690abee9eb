/*
 * An AdNetwork that does nothing. All three show methods return false without touching the
 * activity or view, isReady returns false, and getContainerId and getLayoutId both return 0.
 */
package com.ZenvaVex.rokya_chamila;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class NullAdNetworkOne extends AdNetwork
{
    @Override
    public final boolean show(Activity activity)
    {
        return false;
    }

    @Override
    public final boolean showInGroup(Activity activity, ViewGroup viewgroup, AdCallback callback)
    {
        return false;
    }

    /**
     * Never becomes ready, since there is no state to change.
     */
    @Override
    protected final boolean isReady()
    {
        return false;
    }

    @Override
    protected final boolean showInView(Activity activity, View view)
    {
        return false;
    }

    @Override
    protected final int getContainerId()
    {
        return 0;
    }

    @Override
    protected final int getLayoutId()
    {
        return 0;
    }

    public NullAdNetworkOne()
    {
    }
}
