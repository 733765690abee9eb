// Stand-in for an outside ad service's networks (the real SDKs cannot be had here): a network that
// never has an ad to show. The fallback networks and LeadBoltNetwork are this.
package com.ZenvaVex.rokya_chamila;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

abstract class StandInAdNetwork extends AdNetwork
{
    @Override
    public boolean show(Activity activity)
    {
        return false;
    }

    @Override
    public boolean showInGroup(Activity activity, ViewGroup viewgroup, AdCallback callback)
    {
        return false;
    }

    @Override
    protected boolean isReady()
    {
        return false;
    }

    @Override
    protected boolean showInView(Activity activity, View view)
    {
        return false;
    }

    @Override
    protected int getContainerId()
    {
        return 0;
    }

    @Override
    protected int getLayoutId()
    {
        return 0;
    }
}
