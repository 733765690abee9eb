package com.ZenvaVex.rokya_chamila;

import android.app.Activity;
import android.view.View;

/**
 * Hears from an ad network used as a fallback.
 */
public interface AdFallbackListener
{
    /**
     * An ad was shown: the next failure starts the fallback scan from the beginning.
     */
    void resetFallbackIndex();

    /**
     * The ad failed: tries the next fallback network inside the layout.
     */
    void showNextFallback(Activity activity, View layout);
}
